package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of MainActivity's tabs under Robolectric. The first four shadows replace
 * Robolectric's own, implement nothing and so let the framework's TabHost and TabActivity run;
 * the last one starts each tab's activity, as the framework's LocalActivityManager would.
 */
public class TabHostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** Creates a tab's activity the first time, resumes it when its tab comes back, pauses the tab left. */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private String currentId;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> controller = started.get(id);
			if (currentId != null && !currentId.equals(id))
				started.get(currentId).pause();
			if (controller == null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				controller = Robolectric.buildActivity(cls, intent).setup();
				started.put(id, controller);
			} else if (!id.equals(currentId)) {
				controller.resume();
			}
			currentId = id;
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}
	}
}
