/*
 * Declares one method that moves to a column given its FragmentType.
 */
package cn.veldanor.video.app.activity;

import cn.veldanor.video.app.fragment.FragmentType;

public interface IFragmentManager {

	public void goToColumn(FragmentType fragmentType);

}
