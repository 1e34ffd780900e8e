/*
 * Backs a list that seems endless: the item count is Integer.MAX_VALUE, and each position wraps
 * around the background and text arrays by remainder. The two arrays cycle on their own, so
 * lengths 3 and 2 give pairs that repeat every 6 rows. Each holder binds its views with
 * ButterKnife when it is created.
 */
package com.obsavel.videoeditor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

public class VipAtuoPollAdapter extends RecyclerView.Adapter {
    private int[] backgroundIds;
    private int[] textIds;

    public VipAtuoPollAdapter(int[] backgroundIds, int[] textIds) {
        this.backgroundIds = backgroundIds;
        this.textIds = textIds;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the holder is also stored as the view's tag.
        View view = View.inflate(parent.getContext(), R.layout.adapter_vip_auto_poll, null);
        MyViewHolder holder = new MyViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    public void bindHolder(MyViewHolder holder,  final int position) {
        // Both arrays must be non-empty, or the remainder divides by zero and throws. For example,
        // with 3 backgrounds, position 7 uses index 7 % 3 = 1.
        holder.ivAutoPollImage.setBackgroundResource(backgroundIds[position % backgroundIds.length]);
        holder.tvAutoPollImage.setText(textIds[position % textIds.length]);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_auto_poll_image)
        ImageView ivAutoPollImage;
        @BindView(R.id.tv_auto_poll_image)
        RobotoBoldTextView tvAutoPollImage;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
