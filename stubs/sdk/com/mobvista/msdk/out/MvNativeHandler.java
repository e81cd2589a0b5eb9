// Stand-in for the Mobvista SDK's native handler: there is no ad server to report clicks to.
package com.mobvista.msdk.out;

import android.view.View;

public class MvNativeHandler {

	public void registerView(View view, Campaign campaign) {
	}
}
