/*
 * Tab switch animator for MainActivity: after the base class handles a tab change, it calls the
 * activity's scrollTabsToSelected.
 */
package softline.mobile.ui;

import android.content.Context;
import android.widget.TabHost;

import softline.mobile.ui.elements.TabSwitchAnimator;

	class MainTabHost extends TabSwitchAnimator {
		
		final MainActivity activity;
		
		MainTabHost(MainActivity activity, Context context, TabHost tabHost) 
		{			
			super(context, tabHost);
			this.activity = activity;
		}

		@Override
		public void onTabChanged(String tabId, int currentTabIndex) {
			super.onTabChanged(tabId, currentTabIndex);
			
			activity.scrollTabsToSelected();		
		}
	}
