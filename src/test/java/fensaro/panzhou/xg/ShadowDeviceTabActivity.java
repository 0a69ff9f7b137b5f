/*
 * Robolectric shadow for TabActivity that answers getTabHost from the activity's own view tree,
 * instead of from Robolectric's default shadow.
 */
package fensaro.panzhou.xg;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Makes getTabHost() return the layout's TabHost, as on a device. */
@Implements(TabActivity.class)
public class ShadowDeviceTabActivity extends ShadowActivity {
    @RealObject
    private TabActivity realTabActivity;

    @Implementation
    protected TabHost getTabHost() {
        // A layout without a view of id android.R.id.tabhost gives null here. A view of that id
        // that is not a TabHost throws ClassCastException.
        return (TabHost) realTabActivity.findViewById(android.R.id.tabhost);
    }
}
