/*
 * Callback that receives the safe folder's media list each time it is loaded or emptied.
 */
package com.brironia.applock.Fragment;

import com.brironia.applock.file.bean.MediaBean;

import java.util.List;

public interface MediaListListener {

	public void onMediaListChanged(List<MediaBean> mediaList);
}
