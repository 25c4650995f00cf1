/*
 * Checks under Robolectric that the fixed resource ids in AppResources and ResourceIds resolve to
 * the resources they name, and that CategoryResources picks its circle drawables by group. Each
 * check reads back the entry name, string or loaded object through the application's Resources. A
 * regenerated resource table that shifts an id therefore fails here instead of in a running
 * screen.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AnimationUtils;

import com.dorlalia.category.CategoryResources;
import com.dorlalia.category.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fixed numbers in AppResources and ResourceIds name the resources the build made. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    /**
     * Both fields come from the Robolectric application, so every id is looked up in the resource
     * table merged for the test build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    @Test
    public void literalIdsLoadTheirResources() {
        // Pins the literal number and then loads it as an animation, so a shifted id fails on
        // either the value or the load.
        assertEquals(0x7f01000d, AppResources.Anims.bounce);
        assertNotNull(AnimationUtils.loadAnimation(context, AppResources.Anims.bounce));
        assertEquals("bounce", resources.getResourceEntryName(AppResources.Anims.bounce));
        assertEquals("abc_fade_in", resources.getResourceEntryName(AppResources.Anims.abc_fade_in));

        assertNotNull(resources.getDrawable(ResourceIds.DrawableIds.ic_group_4_circle_disable, null));
        assertEquals("ic_group_4_circle_disable",
                resources.getResourceEntryName(ResourceIds.DrawableIds.ic_group_4_circle_disable));
        assertEquals("toolbar", resources.getResourceEntryName(AppResources.Views.toolbar));
        assertEquals("DorlaLia", resources.getString(AppResources.Strings.app_name));

        // The raw endpoint list is read as plain text; the asserted line shows its format: name,
        // method, a path with a $id placeholder, then header names in brackets after #.
        String spec = AppConfig.companion.readRawResource(context, AppResources.Integers.local_api);
        assertTrue(spec.contains("get_user:get:/v2/users/$id#[Accept,Accept-Language,Authorization]"));
    }

    @Test
    public void categoryGroupsPickTheirCircles() {
        // The second and third arguments choose the icon set: 3 with 1 gives the plain group 3
        // circle, while 9 with 2 ends on the group 6 wejoy circle and its disabled form.
        CategoryResources plain = new CategoryResources(context, 3, 1);
        CategoryResources wejoy = new CategoryResources(context, 9, 2);
        assertEquals("ic_group_3_circle", resources.getResourceEntryName(plain.getCircleIcon()));
        assertEquals("ic_group_6_circle_wejoy", resources.getResourceEntryName(wejoy.getCircleIcon()));
        assertEquals("ic_group_6_circle_disable", resources.getResourceEntryName(wejoy.getCircleDisableIcon()));
    }
}
