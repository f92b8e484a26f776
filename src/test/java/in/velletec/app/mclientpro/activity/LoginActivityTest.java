package in.velletec.app.mclientpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.velletec.app.mclientpro.Fixtures;
import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

/** Job 2: sign in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInStoresThePartyAndOpensHome() throws Exception {
        LoginActivity login = Fixtures.signIn("greenleaf", "leaf123");
        assertEquals("Green Leaf Stores", DBUtils.getloguserName(MClientProAppliction.dbr));
        assertTrue(DBUtils.getMaxSONo(MClientProAppliction.dbr) >= 2);
        assertEquals(UserHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
