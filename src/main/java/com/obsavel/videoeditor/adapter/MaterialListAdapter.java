/*
 * Shows a list of stored sound and music materials, and lets the user preview one or remove it.
 * getView fills a reused row through its SoundItemHolder and attaches a click listener. That
 * listener asks PlayService to play the material's audio and swaps the static icon for an animated
 * one. The shared remove listener opens a confirm dialog. Confirming deletes the material from the
 * database and the application maps on a background thread, and removes the row from the list on
 * the calling thread. selectedMaterial links the dialog text to the message that is sent after the
 * delete.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.message.MessageCenter;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MaterialListAdapter extends BaseAdapter {

	/**
	 * Set by showRemoveConfirm only while it is null, so it keeps the first material picked for
	 * removal. Its type chooses both the dialog text and the message code sent after deletion.
	 */
	private Material selectedMaterial = null;

	/**
	 * One listener is shared by every remove button; it reads the row position from the tag that
	 * getView stores on the button. No new dialog opens while the previous one is still showing.
	 */
	private View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if(confirmDialog == null || !confirmDialog.isShowing()) {
				showRemoveConfirm(position);
			}
        }
	};

	private Context context;
	private LayoutInflater inflater;
	public ImageLoader materialDao;

	/**
	 * Holds the dialog returned by DialogUtil, so removeClickListener can tell whether a
	 * confirmation is already open.
	 */
	private Dialog confirmDialog = null;

	private List<Material> materials;

	private List<Material> cachedMaterials = new ArrayList<Material>();

	private boolean enabled = true;
	private int lastIndex = -1;
	private int pendingIndex = -1;
	private int playingIndex = -1;
	private boolean visible = true;

	private boolean loading = false;

	/**
	 * Stored as the row view's tag, so a recycled row and the row click listener get the same
	 * holder back.
	 */
	public class SoundItemHolder {
		public ImageView iconView;
		public ImageView playIcon;
		public String iconUrl;
		public Material material;
		public int position;
		public TextView nameText;
		Button removeButton;
	}

	public MaterialListAdapter(Context context, List<Material> materials) {
		inflater = LayoutInflater.from(context);
		materialDao = new ImageLoader(context);
		this.materials = materials;
		this.context = context;
	}

	/**
	 * Keeps the given list itself rather than a copy, so a removal confirmed in the dialog also
	 * changes the caller's list.
	 */
	public void updateMaterials(List<Material> materials)
	{
		this.materials = materials;
		notifyDataSetChanged();
	}

	/**
	 * A null list shows as zero rows instead of failing.
	 */
	public int getCount() {
		if(materials != null) {
			return materials.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		return materials.get(position);
	}

	/**
	 * The position serves as the id, so the ids of later rows shift by one after a removal.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When convertView is null, a new row is inflated and its holder created; otherwise the holder
	 * is read back from the tag. In both cases the row is refilled with this position's material.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final SoundItemHolder holder;
		final Material material = (Material) getItem(position);
		if (convertView == null) {
			holder = new SoundItemHolder();

			convertView = inflater.inflate(R.layout.adapter_sound_setting_item,null);

			holder.nameText = (TextView) convertView.findViewById(R.id.tv_material_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_sound_icon_setting_item);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon_setting_item);
			holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
			
			convertView.setTag(holder);
		} else {
			holder = (SoundItemHolder) convertView.getTag();
		}
		
		if(material != null) {
			holder.nameText.setText(material.getMaterial_name());		
			holder.iconUrl = material.getMaterial_icon();
			holder.material = material;
			holder.position = position;
			// The tags are built from the material id; for example, id 12 gives "sound_icon12" and
			// "sound_play_icon12".
			holder.iconView.setTag("sound_icon"+  material.getId());
			holder.playIcon.setTag("sound_play_icon"+  material.getId());
			holder.nameText.setText(material.getMaterial_name());

			// The position is stored on the button for removeClickListener; the shared listener is
			// set again on every bind.
			holder.removeButton.setTag(position);
			holder.removeButton.setOnClickListener(removeClickListener);
			convertView.setTag(holder);
		}

		// A new listener is set on each bind and captures this position's material. Each tap sends
		// PlayService the play action with that material's id and audio path.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SoundItemHolder holder = (SoundItemHolder) v.getTag();
				//友盟统计 - 播放音频
				MobclickAgent.onEvent(context, "CLICK_AUDIO_PLAY");
				Intent intent = new Intent();
				intent.setClass(context, PlayService.class);
				MusicInfoBean musicInfoBean = new MusicInfoBean(material.getId(), false,material.getAudioPath(), 0, 0, 0);
				intent.putExtra("musicInfoBean", musicInfoBean);
				intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
				context.startService(intent);

				// The play icon's drawable must be an AnimationDrawable, or the cast throws. First
				// tap: the icon is visible, so it is hidden and the animation starts. Second tap:
				// the icon comes back and the animation stops, although the play action is sent
				// again.
				final AnimationDrawable animationDrawable = (AnimationDrawable) holder.playIcon.getDrawable();
				if (holder.iconView.getVisibility() == View.VISIBLE) {
					holder.iconView.setVisibility(View.GONE);
					holder.playIcon.setVisibility(View.VISIBLE);
					animationDrawable.start();
				} else {
					holder.iconView.setVisibility(View.VISIBLE);
					holder.playIcon.setVisibility(View.GONE);
					animationDrawable.stop();
				}
			}
		});

		return convertView;
	}

	public com.obsavel.videoeditor.tool.Callback callback = new com.obsavel.videoeditor.tool.Callback() {
	};

	/**
	 * Returns without a dialog when the list is null or the position is at or past the end.
	 */
	private void showRemoveConfirm(final int position)
	{
		if(materials == null || position >= materials.size()) {
			return;
		}
		if(selectedMaterial == null) {
			selectedMaterial = materials.get(position);
		}

		// Type 7 gets the music text and type 4 the sound effects text; any other type leaves the
		// text empty.
		int type = selectedMaterial.getMaterial_type();
		String displayText = "";
		switch (type) {
			case 7:
				displayText = context.getString(R.string.material_store_music_remove_confirm);
				break;
			case 4:
				displayText = context.getString(R.string.material_store_sound_effects_remove_confirm);
				break;
			default:

		}

		confirmDialog = DialogUtil.showConfirmDialog(context, displayText, false,
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// The id is read on the calling thread before the list entry is removed
						// below, so the thread still deletes the right material.
						final int id = materials.get(position).getId();
						new Thread(new Runnable() {
							@Override
							public void run() {

								try {
									// The database row and both application map entries, keyed by
									// the id as a string, are removed. Then message 7 is sent for
									// types 5 and 14 and message 2 for others, carrying the
									// position. Any exception is printed and dropped.
									VideoEditorApplication.getInstance().getDatabaseManager().materialDb.deleteMaterial(id);
									VideoEditorApplication.getInstance().getMaterialMap().remove("" + id);
									VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);
									if (selectedMaterial.getMaterial_type() == 5 || selectedMaterial.getMaterial_type() == 14) {
										MessageCenter.getInstance().sendMessage(7, position);
									} else {
										MessageCenter.getInstance().sendMessage(2, position);
									}
								}catch (Exception e){
									e.printStackTrace();
								}
                            }
                        }).start();

						// This runs right away without waiting for the background delete; the
						// bounds check protects against a list that has shrunk.
						if(position > -1 && position < materials.size()) {
							materials.remove(position);
						}
						notifyDataSetChanged();

					}

				});

	}

}
