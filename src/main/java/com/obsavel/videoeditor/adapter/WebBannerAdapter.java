/*
 * Shows one banner card per entry in imageIds. Each card gets an image and a VIP icon loaded
 * through Glide, plus a description string. The three arrays are read at the same position, so
 * vipIconIds and descriptionIds need at least as many entries as imageIds. Card size is fixed from
 * the screen width when each holder is created.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

public class WebBannerAdapter extends RecyclerView.Adapter {
    private final int[] imageIds;
    private final int[] vipIconIds;
    private final int[] descriptionIds;
    private Context context;
    /**
     * 900/1080 of the screen width, with integer division; for example, 1080 gives 900 and 720
     * gives 600.
     */
    protected final int itemWidth;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is passed through unchanged, with no wrapping.
        final int realPosition = position;
        bindHolder((MzViewHolder) holder,realPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WebBannerAdapter(Context context, int[] img, int[] vipIcon, int[] des) {
        this.context = context;
        this.imageIds=img;
        this.vipIconIds=vipIcon;
        this.descriptionIds=des;
        itemWidth=VideoEditorApplication.screenWidth*900/1080;
    }

    public MzViewHolder createHolder(ViewGroup parent, int viewType) {
        return new MzViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_image, parent, false));
    }

    public void bindHolder(MzViewHolder holder, int realPosition) {
        // The resource ids are boxed as Integer so that Glide loads them as drawable resources.
        Glide.with(context).load(Integer.valueOf(imageIds[realPosition])).into(holder.itmeImage);
        Glide.with(context).load(Integer.valueOf(vipIconIds[realPosition])).into(holder.itemVipIcon);
        holder.itemVipDes.setText(""+context.getString(descriptionIds[realPosition]));
    }

    @Override
    public int getItemCount() {
        // A null or empty image array gives zero items.
        return (imageIds != null && imageIds.length > 0)?imageIds.length:0;
    }

    /**
     * Non-static, so each holder reads its adapter's itemWidth.
     */
    class MzViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.itme_image)
        ImageView itmeImage;
        @BindView(R.id.item_vip_icon)
        ImageView itemVipIcon;
        @BindView(R.id.item_vip_des)
        RobotoBoldTextView itemVipDes;
        @BindView(R.id.item_vip_cv)
        CardView itemVipCv;

        MzViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
            // The height keeps a 900:504 ratio; for example, a width of 900 gives 504 and 600
            // gives 336.
            ViewGroup.LayoutParams param= new ViewGroup.LayoutParams(itemWidth,itemWidth*504/900);
            itemVipCv.setLayoutParams(param);
        }
    }
}
