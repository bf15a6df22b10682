/*
 * Scrolls the view to x 0 and to MainActivity's scrollPosition, read when the runnable runs, not
 * when it was made.
 */
package softline.mobile.ui;

import android.widget.ScrollView;

	class ScrollRunnable implements Runnable {

			final MainActivity activity;
			final ScrollView scrollView;
			
			ScrollRunnable(MainActivity activity, ScrollView scrollView) {
				this.activity = activity;
				this.scrollView = scrollView;
			}

			@Override
			public void run() {
				scrollView.scrollTo(0, activity.scrollPosition);	
			}
		}
