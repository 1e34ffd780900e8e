/*
 * Binds a list of MaterialItem entries into fixed-width horizontal cells. Each cell shows an icon,
 * a title and its selection state, plus a download icon, cover and percentage for downloadable
 * items. getView reads the shared material map and task list from VideoEditorApplication to pick
 * each row's numeric download state, and stores that state in the row's ViewHolder. A thumbnail
 * tap reaches onClick, which keeps that row's holder in the adapter-wide holder field, applies the
 * pro gate and calls handleDownloadClick; that method resumes a task, redraws, or posts message 1
 * to the handler. The handler then calls downloadMaterial on the same holder field, which builds a
 * SiteInfoBean and passes it to MaterialDownloader.startDownload, so the most recent tap decides
 * which material a queued message downloads.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.google.gson.Gson;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MaterialItem;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.tool.GuideUtils;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProFeatureGate;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtils;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.util.NetworkUtils;

import java.io.File;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

public class SlidingThemeAdapter extends BaseAdapter implements View.OnClickListener{
    private final Context context;
    /**
     * Index of the selected row; -1 means none. setSelectedPosition and setSelectedId each reset
     * the other to -1, so only one way of selecting is active at a time.
     */
    private int selectedPosition = -1;
    private int selectedId = -1;
    /**
     * Switches layout and behaviour: 0 uses the theme row layout, theme guide marker and lock
     * icon; any other value uses the filter layout; 2 shows the filter marker; 0, 1 and 4 show
     * download controls.
     */
    private int mode;
    private List<MaterialItem> materials;
    public ImageLoader imageLoader;
    /**
     * Built once in the constructor and applied to each newly inflated row's container, so five
     * cells span the screen width.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private com.b.a.b.c_2 imageOptions;
    private boolean selectable = true;
    private boolean showEdit = false;
    /**
     * Holder of the row last tapped; onClick writes it, and handleDownloadClick and the handler
     * read it, so both act on whichever row was tapped most recently.
     */
    private ViewHolder holder;
    /**
     * Stays empty until the first tap; handleDownloadClick sets it before posting a message, and
     * downloadMaterial appends query parameters to it for material type 6.
     */
    private String downloadUrl = "";

    private View.OnClickListener clickListener;
    // Starts the download of the clicked item's material
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A message without data, or with no tapped holder or material, is ignored;
                    // the oldVerCode extra defaults to 0 when absent.
                    if (holder != null && holder.material != null && msg.getData() != null) {
                        LogUtil.log("SlidingThemeFilterTransAdapter","holder1.state" + holder.state);
                        // Only a successful start moves the row to state 1; otherwise it keeps its
                        // state, and notifyDataSetChanged redraws every row from the material map
                        // either way.
                        if (downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.state,msg.getData().getInt("oldVerCode", 0))) {
                            holder.state = 1;
                        }
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Returns null only when no list is set; a position outside the list throws
     * IndexOutOfBoundsException from List.get.
     */
    public MaterialItem getMaterial(int arg1) {
        if (materials == null) {
            return null;
        }
        return materials.get(arg1);
    }

    @Override
    public Object getItem(int arg0) {
        return getMaterial(arg0);
    }

    /**
     * takePath decides whether a local ImageLoader exists; without it, local icon paths fall back
     * to the placeholder drawable. Each cell is one fifth of the width getScreenWidth reports, so
     * 1080 pixels gives cells of Math.round(216.0) = 216 pixels.
     */
    public SlidingThemeAdapter(Context context, List<MaterialItem> list, boolean takePath, int mode,
            View.OnClickListener clickListener) {
    	this.context = context;
        this.materials = list;
        this.mode = mode;
        if (takePath == true) {
            imageLoader = new ImageLoader(context);
        }
        float w = VideoEditorApplication.getScreenWidth(context, true) / 5f;

        itemLayoutParams = new RelativeLayout.LayoutParams(Math.round(w), RelativeLayout.LayoutParams.MATCH_PARENT);
        imageOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.clickListener = clickListener;
    }

    /**
     * Selects by row index, drops any id selection, then redraws.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.selectedId = -1;
        this.notifyDataSetChanged();
    }
    /**
     * Selects by item id, so the highlight follows the item even if its row index changes; the
     * position selection is cleared.
     */
    public void setSelectedId(int id) {
        this.selectedPosition = -1;
        this.selectedId =  id;
        this.notifyDataSetChanged();
    }
    /**
     * Only stores the flag; rows pick it up on their next bind, so callers must refresh if they
     * need it shown at once.
     */
    public void setShowEdit(boolean showEdit) {
        this.showEdit = showEdit;
    }

    public int getCount() {
    	return materials == null ? 0 : materials.size();
    }

    /**
     * Keeps the caller's list reference as given, then redraws; changes made through that
     * reference show on the next redraw.
     */
    public void setMaterials(List<MaterialItem> materials) {
        this.materials = materials;
        this.notifyDataSetChanged();
    }

    /**
     * Reuses arg1 when given: the ViewHolder comes from its tag and only the data-dependent parts
     * are rebound. For that reason every visibility, tag and listener is set on each path below,
     * so a recycled row does not keep the previous item's values.
     */
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        ViewHolder holder;
        View v = arg1;
        if (v == null) {
            holder = new ViewHolder();
            if (this.mode == 0) {
            	v = LayoutInflater.from(context).inflate(R.layout.conf_synmusic_theme_slidingview_item, null);
            }else{
                v = LayoutInflater.from(context).inflate(R.layout.conf_filter_slidingview_item, null);
            }

            // Views are looked up once per inflated row and cached in the holder.
            holder.thumbnail = (ImageView) v.findViewById(R.id.itemImage);
            holder.circleImage = (ImageView) v.findViewById(R.id.itemImage_circle);
            holder.circleEditImage = (ImageView) v.findViewById(R.id.itemImage_circle_edit);
            holder.markerImage = (ImageView) v.findViewById(R.id.iv_marker);
            holder.titleText = (TextView) v.findViewById(R.id.itemText);
            holder.downloadIcon = (ImageView)v.findViewById(R.id.itemDown);
            holder.proIcon = (ImageView) v.findViewById(R.id.itemPro);
            holder.lockIcon = (ImageView)v.findViewById(R.id.itemLock);
            holder.downloadCover = v.findViewById(R.id.view_down_cover);
            holder.progressText = (TextView)v.findViewById(R.id.tv_process);
            LinearLayout ln_editor_effect_item = (LinearLayout) v.findViewById(R.id.ln_editor_effect_item);
            // Forces the container to the shared one-fifth width whatever size the layout file
            // gives.
            ln_editor_effect_item.setLayoutParams(itemLayoutParams);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
    	// onClick reads this tag to find which row's holder was tapped.
    	holder.thumbnail.setTag(holder);
    	final MaterialItem item = getMaterial(arg0);
        holder.material = item.getMaterial();
        // Tags are rebuilt with the current material id on each bind, so a recycled row does not
        // keep the previous item's tags; with id 12 the download icon's tag becomes "iv_down12".
        holder.downloadIcon.setTag("iv_down" + item.getMaterialId());
        holder.lockIcon.setTag("iv_lock" + item.getMaterialId());
        holder.downloadCover.setTag("view_down_cover" + item.getMaterialId());
        holder.progressText.setTag("tv_process" + item.getMaterialId());

        // The guide marker appears only on the first row, and only while GuideUtils reports that
        // guide unseen. Mode 0 checks the theme guide, mode 2 the filter guide, and other modes
        // leave the marker untouched.
        if(this.mode != 0){
            if(this.mode == 2){
                if (arg0 == 0 && !GuideUtils.isFilterMarkerShown(context)) {
                    holder.markerImage.setVisibility(View.VISIBLE);
                } else {
                    holder.markerImage.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.titleText.setTag(item);
            if (arg0 == 0 && !GuideUtils.isThemeMarkerShown(context)) {
                holder.markerImage.setVisibility(View.VISIBLE);
            } else {
                holder.markerImage.setVisibility(View.INVISIBLE);
            }
        }
        if (item.iconRes == 0) {
            if (item.path != null && item.path.startsWith("http://")) {
                VideoEditorApplication.getInstance().displayImage(item.path, holder.thumbnail, imageOptions);
            } else if (imageLoader != null) {
                File f = new File(item.path + "icon.png");
                if (f.exists() == false) {
                    f = new File(item.path + "_icon.png");
                }
                if (f.exists()) {
                    imageLoader.displayImage(f.getAbsolutePath(), holder.thumbnail, "hsview");
                } else {
                    holder.thumbnail.setImageResource(R.drawable.ic_load_bg);
                }
            } else {
                holder.thumbnail.setImageResource(R.drawable.ic_load_bg);
            }
        } else {
            holder.thumbnail.setImageResource(item.iconRes);
        }

    	holder.titleText.setText(item.name);
    	if (item.isPro == 1) {
    		holder.proIcon.setVisibility(View.VISIBLE);
    	} else {
    		holder.proIcon.setVisibility(View.GONE);
    	}
    	holder.proIcon.setTag(item.getMaterialId());
        // The edit badge is hidden first and shown only for a selected row past index 1 while
        // showEdit is on, so the first two rows never show it.
        holder.circleEditImage.setVisibility(View.GONE);
        // A row counts as selected if its index equals selectedPosition or its item id equals
        // selectedId.
        if (selectable &&
            (selectedPosition == arg0 || selectedId == item.id) ) {
            if(arg0 > 1 && showEdit) {
                holder.circleEditImage.setVisibility(View.VISIBLE);
            }
            holder.thumbnail.setSelected(true);
            holder.circleImage.setSelected(true);
            holder.titleText.setSelected(true);
        } else if (mode == 4 && selectable && selectedPosition == arg0 && selectedId == item.id){
            if(arg0 > 1 && showEdit) {
                holder.circleEditImage.setVisibility(View.VISIBLE);
            }
            holder.thumbnail.setSelected(true);
            holder.circleImage.setSelected(true);
            holder.titleText.setSelected(true);
        } else {
            holder.thumbnail.setSelected(false);
            holder.circleImage.setSelected(false);
            holder.titleText.setSelected(false);
        }
    	
    	// Download controls apply in modes 0, 1 and 4 when needDownload is 1. The thumbnail
    	// listener is attached only here, so other rows ignore taps through this adapter.
    	if(	(this.mode == 0 ||
                 this.mode == 4 ||
                 this.mode == 1) &&
             ((item.needDownload==1)))
    	{

    		holder.downloadIcon.setVisibility(View.VISIBLE);
    		holder.lockIcon.setVisibility(View.GONE);
    		holder.downloadCover.setVisibility(View.VISIBLE); 
			// Default state before the map is read; case 1's early break for a task in state 6
			// relies on this leaving the row at state 0.
			holder.state = 0;
			holder.thumbnail.setOnClickListener(this);

			int material_state = 0;
			// The material map is keyed by the material id as a string; a missing entry counts as
			// state 0.
			if(VideoEditorApplication.getInstance().getMaterialMap().get(item.getMaterialId() + "") != null){
				material_state = VideoEditorApplication.getInstance().getMaterialMap().get(item.getMaterialId() + "");
				if(material_state == 3){
					if(!item.path.startsWith("http://") && !FileUtils.isFileExist(item.path+"config.json"))
					{
						VideoEditorApplication.getInstance().getDownloader().siteInfoDb.deleteSiteInfo(item.getMaterialId());
						SiteInfoBean siteInfoBaseBean = VideoEditorApplication.getInstance().getTaskList().get(item.getMaterialId()+"");
						if (siteInfoBaseBean != null && siteInfoBaseBean.state == 3){
							VideoEditorApplication.getInstance().getTaskList().remove(item.getMaterialId()+"");
						}
						material_state = 0;
					}
				}
			}else {
				material_state = 0;
			}
			// Each case sets which of the download icon, cover and percentage text are visible,
			// and copies the state into the holder, where handleDownloadClick reads it.
			switch(material_state){
				case 0:
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.GONE);
					holder.state = 0;
					break;
				case 1:

					// A task in state 6 shows the download icon without progress. The break leaves
					// holder.state at 0, so the next tap takes the resume branch in
					// handleDownloadClick.
					if(VideoEditorApplication.getInstance().getTaskList().get(item.getMaterialId()+"") != null){
						SiteInfoBean siteInfoBaseBean_test = VideoEditorApplication.getInstance().getTaskList().get(item.getMaterialId()+"");
						if(siteInfoBaseBean_test != null && siteInfoBaseBean_test.state == 6){
							LogUtil.log("SlidingThemeFilterTransAdapter","taskList state=6");
							holder.downloadIcon.setVisibility(View.VISIBLE);
							holder.downloadCover.setVisibility(View.GONE);
							holder.progressText.setVisibility(View.GONE);
							break;
						}
					}
					holder.state = 1;
					holder.progressText.setVisibility(View.VISIBLE);
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					SiteInfoBean siteInfoBaseBean = VideoEditorApplication.getInstance().getTaskList().get(item.getMaterialId()+"");

					if(siteInfoBaseBean != null){
						File file = new File(siteInfoBaseBean.sFilePath+File.separator+siteInfoBaseBean.sFileName);
						// Progress in whole percent: bytes on disk if the target file exists,
						// otherwise downloadLength, divided by fileSize, scaled by 1000, floored,
						// then integer-divided by 10. For 512 of 2048 bytes: 0.25 * 1000 = 250,
						// and 250 / 10 = 25, shown as "25%". 333 of 1000 gives 333 / 10 = 33.
						int progress = (int) Math.floor((float) (file.exists() ? file.length() : siteInfoBaseBean.downloadLength) / siteInfoBaseBean.fileSize * 1000.0F) / 10;
						holder.progressText.setText(progress + "%");
					}else{
						// A row in state 1 with no task yet shows 0%.
						holder.progressText.setText(0+"%");
					}

					break;
				case 2:
					LogUtil.log("SlidingThemeFilterTransAdapter","case1   View.GONE holder.state = 2  itemposition为" + arg0);
					holder.state = 2;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
					break;
				case 3:
					holder.state = 3;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.GONE);

					// Clears needDownload on the bound item and removes the click listener, so
					// later binds of this item skip the download branch.
					item.needDownload = 0;
					materials.get(arg0).needDownload = 0;
					holder.thumbnail.setOnClickListener(null);
					break;
				// State 4 changes only the holder state; the download icon and cover made visible
				// above stay shown.
				case 4:
					holder.state = 4;
					break;
			case 5:
				holder.state = 5;
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.downloadCover.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				break;
				// Any other map value is stored as holder state 3, with the download icon visible.
				default:
					LogUtil.log("SlidingThemeFilterTransAdapter","default  View.GONE    holder.state = 3    itemposition为" + arg0);
					holder.state = 3;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					break;
			}

    	}else if(	this.mode == 0 &&
            ((item.isLock==1)))
    	{
    		// In mode 0, a locked item that needs no download shows only the lock icon and has no
    		// click listener.
    		holder.thumbnail.setOnClickListener(null);
			holder.downloadIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);

    		holder.downloadCover.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
          
    	} else {
			// Rows with nothing to download or unlock hide every overlay and drop any listener
			// left from a recycled row.
			holder.thumbnail.setOnClickListener(null);
    		holder.downloadIcon.setVisibility(View.GONE);
    		holder.lockIcon.setVisibility(View.GONE);
    		holder.downloadCover.setVisibility(View.GONE); 
			holder.progressText.setVisibility(View.GONE);
    	}
    	return v;
    }
    /**
     * Per-row cache of views, plus the material and numeric download state last bound to it.
     * getView writes the state; onClick, handleDownloadClick and the handler read and update it.
     */
    public class ViewHolder
    {
    	public ImageView thumbnail;
        public ImageView circleImage;
        public ImageView circleEditImage;
        public ImageView markerImage;
        public TextView titleText;
    	public ImageView downloadIcon;
        public ImageView proIcon;
        public ImageView lockIcon;
    	public View downloadCover;
    	public TextView progressText;
    	/**
    	 * Download state for the bound material; getView sets it from the material map, and it
    	 * picks the branch taken in handleDownloadClick.
    	 */
    	public int state = 0;
    	public Material material;

        public ViewHolder(){
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.itemImage){
            holder = (ViewHolder)view.getTag();
            if ( holder == null || holder.material == null) {
                return;
            }
            // A pro item is gated only in states 0 and 4, the states whose branches in
            // handleDownloadClick post a new download message.
            boolean needPro = false;
            if (holder.material.getIs_pro() == 1 &&
                    (holder.state == 0 || holder.state == 4 )){
                needPro = true;
            }
            // When ProFeatureGate blocks, nothing is downloaded and the prompt flag is left
            // unchanged.
            if(ProFeatureGate.isBlocked(context, needPro)){
                return;
            }
            handleDownloadClick();
            // Once a pro item's tap passes the gate, the stored pro prompt flag is switched off.
            if(AppSettings.getProPromptFlag(context) && needPro ){
                AppSettings.setProPromptFlag(context, false);
            }
        }
    }

    /**
     * Dispatches on the tapped holder. A task-list entry in state 6 is resumed first, unless the
     * row is in state 3. Otherwise states 0 and 4 post message 1 to the handler, state 1 only
     * redraws, and state 5 resumes an existing task. Each branch that starts network work checks
     * connectivity first and shows network_bad when offline.
     */
    private void handleDownloadClick(){
        // Must be set before message 1 is handled, since downloadMaterial builds type-6 URLs from
        // it.
        downloadUrl = ConfigServer.getZoneUrl(false)	+"/themeClient/downloadMaterial.htm?";

        if(VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+"") != null) {
            LogUtil.log("SlidingThemeFilterTransAdapter","VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" +  VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+"").state);
        }
        if(VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+"") != null &&
                VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+"").state == 6 &&
                this.holder.state != 3) {
                LogUtil.log("SlidingThemeFilterTransAdapter","holder1.item.getId()" + this.holder.material.getId());
                LogUtil.log("SlidingThemeFilterTransAdapter","holder1.state" + this.holder.state);
                LogUtil.log("SlidingThemeFilterTransAdapter", "state == 6");
            if (NetworkUtils.isNetworkConnected(context)) {
                SiteInfoBean siteInfoBaseBean = VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+"");
                // Marks the material as state 1 in the shared map before resuming, so the next
                // getView shows progress for it.
                VideoEditorApplication.getInstance().getMaterialMap().put(siteInfoBaseBean.materialID, 1);
                MaterialDownloader.resumeDownload(siteInfoBaseBean, context);
                this.holder.state = 1;
                // Shows the bean's progress value, integer-divided by ten, as the percentage.
                this.holder.progressText.setText((siteInfoBaseBean.getProgress()) / 10 + "%");
                this.holder.downloadIcon.setVisibility(View.GONE);
                this.holder.downloadCover.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
            }

        } else if (this.holder.state == 0) {
            if (NetworkUtils.isNetworkConnected(context)) {
                if (this.holder.material == null) {
                    return;
                }
                this.holder.downloadIcon.setVisibility(View.GONE);
                this.holder.downloadCover.setVisibility(View.VISIBLE);
                this.holder.progressText.setVisibility(View.VISIBLE);
                this.holder.progressText.setText("0%");
                // oldVerCode 0 is sent for a fresh download; the handler reads it back from the
                // bundle.
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("oldVerCode", 0);
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
            }

        } else if (this.holder.state == 4) {
            if (NetworkUtils.isNetworkConnected(context)) {
                if (this.holder.material == null) {
                    return;
                }
                this.holder.downloadIcon.setVisibility(View.GONE);
                this.holder.downloadCover.setVisibility(View.VISIBLE);
                this.holder.progressText.setVisibility(View.VISIBLE);
                this.holder.progressText.setText("0%");
                // For state 4, the version code of the locally recorded copy is sent, defaulting
                // to 0 when no site-info record exists; downloadMaterial stores it in the
                // SiteInfoBean.
                int oldVerCode = 0;
                LogUtil.log("SlidingThemeFilterTransAdapter","holder1.item.getId()" + this.holder.material.getId());
                SiteInfoBean localSite = VideoEditorApplication.getInstance().getDownloader().siteInfoDb.getSiteInfo(this.holder.material.getId());
                if(localSite != null){
                    oldVerCode = localSite.materialVerCode;
                }
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("oldVerCode", oldVerCode);
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
            }
        } else if (this.holder.state == 1) {
            // State 1 only redraws, so the percentage is read from the task list again.
            notifyDataSetChanged();
        } else if(this.holder.state == 5){
            if (NetworkUtils.isNetworkConnected(context)) {
                // With no task-list entry nothing happens, and the row stays in state 5.
                if(VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+"") != null){
                    this.holder.state = 1;
                    SiteInfoBean siteInfoBaseBean = VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+"");
                    this.holder.progressText.setVisibility(View.VISIBLE);
                    this.holder.progressText.setText((siteInfoBaseBean.getProgress()) / 10 + "%");
                    this.holder.downloadIcon.setVisibility(View.GONE);
                    this.holder.downloadCover.setVisibility(View.VISIBLE);
                    // Keyed by the id string, the same key getView reads.
                    VideoEditorApplication.getInstance().getMaterialMap().put(this.holder.material.getId()+"", 1);
                    MaterialDownloader.resumeDownload(VideoEditorApplication.getInstance().getTaskList().get(this.holder.material.getId()+""), context);
                    notifyDataSetChanged();

                }
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
            }
        }
    }

    /**
     * Returns true only when MaterialDownloader.startDownload reports "0" in the second element of
     * its result; on failure the handler leaves the holder state unchanged. The URL and target
     * folder depend on material type; the other fields are copied from the Material into a new
     * SiteInfoBean.
     */
    private boolean downloadMaterial(Material item, String themeName, int state,int oldVerCode) {
        String url = "";
        url = item.getDown_zip_url();
        String sFilePath = com.obsavel.videoeditor.subtitle.PathConfig.getMaterialDir();
        // For types 5 and 14, the music-bundled zip is requested unless music_id is positive and a
        // site-info record with a non-empty music path exists. A record with an empty music path
        // is deleted first, and a music_id of 0 or less always takes the music zip.
        if (item.getMaterial_type() == 5
        		||item.getMaterial_type() == 14) {
            Boolean notHaveMusic = true;
            if (item.music_id > 0) {
                SiteInfoBean siteInfoBaseBean2 = VideoEditorApplication.getInstance().getDownloader().siteInfoDb.getSiteInfo(item.music_id);
                if (siteInfoBaseBean2 != null) {
                    if (TextUtils.isEmpty(siteInfoBaseBean2.getMusicPath())) {
                        VideoEditorApplication.getInstance().getDownloader().siteInfoDb.deleteSiteInfo(item.music_id);
                        notHaveMusic = true;
                    } else {
                        notHaveMusic = false;
                    }
                } else {
                    notHaveMusic = true;
                }
            }

            if (notHaveMusic) {
                url = item.getDown_zip_music_url();
            } else {
                url = item.getDown_zip_url();
            }
        } else if (item.getMaterial_type() == 6) {
        	Boolean notHaveMusic = true;
        	if(item.music_id > 0){
        		SiteInfoBean siteInfoBaseBean2 = VideoEditorApplication.getInstance().getDownloader().siteInfoDb.getSiteInfo(item.music_id);
        		if(siteInfoBaseBean2 != null){
    				if(TextUtils.isEmpty(siteInfoBaseBean2.getMusicPath())){
    					VideoEditorApplication.getInstance().getDownloader().siteInfoDb.deleteSiteInfo(item.music_id);
    					notHaveMusic = true;
    				}else{
    					notHaveMusic = false;
    				}
    			}
        		else{
        			notHaveMusic = true;
        		}
        		
        	}
        	
            // Type 6 builds a query on downloadUrl instead. For example, id 12, ver_code 3 and no
            // local music append "materialId=12&verCode=0&newVerCode=3&isMusic=1".
            if(notHaveMusic){
                url = downloadUrl + "materialId="
                        + item.getId() + "&verCode=" + 0
                        + "&newVerCode=" + item.getVer_code() + "&isMusic=1";
            }else{
            	url = downloadUrl + "materialId="
                        + item.getId() + "&verCode=" + 0
                        + "&newVerCode=" + item.getVer_code() + "&isMusic=0";
            }
        } else if(item.getMaterial_type() == 9){
			// Types 9 and 16 use the plain zip URL but their own folders from PathConfig.
			url = item.getDown_zip_url();
	        sFilePath = com.obsavel.videoeditor.subtitle.PathConfig.getType9MaterialDir();
		} else if(item.getMaterial_type() == 16){
			url = item.getDown_zip_url();
	        sFilePath = com.obsavel.videoeditor.subtitle.PathConfig.getType16MaterialDir();
		}
        
        String materialID = item.getId() + "";
        String materialName = item.getMaterial_name();
        String materialIcon = item.getMaterial_icon();
        int nMusicID = item.getId();
        // Holds the material type as text; it is parsed back to an int for the SiteInfoBean
        // constructor.
        String materialVerCode = item.getMaterial_type() + "";
        int materialVerCode2 = item.getVer_code();
        int fileSize = item.getFile_size();
        double price = item.getPrice();
        String notes = item.getMaterial_paper();
        String zipVersion = item.getMaterial_detail();
        String pubTime = item.getPub_time();
        
        int isHot = item.getIs_new();
        String packadgePicPath = item.getMaterial_pic();
        int flimSort = item.getMaterial_sort();
        String pubTime2 = item.getMusic_timeStamp();
        Gson gson = new Gson();
        // The item list is serialized to JSON and stored in the bean; an empty result aborts with
        // a retry toast and no download.
        String jObject = gson.toJson(item.getItemlist());
        LogUtil.log("SlidingThemeFilterTransAdapter", "itemList为" + jObject);
        if (jObject == null || jObject.trim().length() <= 0) {
        	ToastUtil.show(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        // The holder's state is passed through as given, and only state 4 adds the "supdate"
        // marker as the last argument.
        SiteInfoBean info = new SiteInfoBean(0, "", url,
        		sFilePath,
        		materialID, 0, materialName,
                materialIcon, nMusicID + "", item.music_id, Integer
                        .valueOf(materialVerCode).intValue(), oldVerCode,
                materialVerCode2, price, notes, "",
                zipVersion, pubTime, isHot, packadgePicPath, flimSort, pubTime2,
                jObject, fileSize, state, "", "", 1,null, null, null,state==4?"supdate":"");
        String[] response = MaterialDownloader.startDownload(info, context);
        // Any other second element, including null, counts as failure.
        if (response[1] != null && response[1].equals("0")) {
            return true;
        }
        return false;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

}
