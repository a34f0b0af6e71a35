/*
 * These tests drive the backend replacement the app talks to, calling each endpoint directly with
 * a JSON body and checking the "status" code it returns. They cover the rules the app's screens
 * depend on: logging in with a one-time code, registration, donations and payouts, and who may
 * delete what. The ids used in the bodies depend on the order of registration. The admin number is
 * 1, and each later user or post takes the next id.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;

import com.evteno.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The backend replacement's rules that the jobs rest on, called as the app calls them. */
public class BackendRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new server is made before each test and stopped after it, so no state carries from one
     * test to another.
     */
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // The data file sits in the temporary folder, so each test starts with no stored data.
        backend = new BackendServer(0, "9999999999", new File(folder.getRoot(), "data.json"));
        backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Reads the arguments as alternating key and value, so an odd count fails with an index error
     * on the last key.
     */
    private JSONObject call(String endpoint, Object... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return backend.call(endpoint, body);
    }

    private int status(String endpoint, Object... keysAndValues) throws Exception {
        return call(endpoint, keysAndValues).getInt("status");
    }

    @Test
    public void accountsRefuseUnknownNumbersWrongOrUsedCodesAndDuplicateMobiles() throws Exception {
        assertEquals(404, status("login", "mobile", "8888888888"));
        String admin = call("login", "mobile", "9999999999").getString("id");
        String otp = backend.pendingOtp(admin);
        assertEquals(6, otp.length());
        // Sends a code that is sure to differ from the real one, so the 400 comes from a wrong
        // code and never from a lucky match.
        assertEquals(400, status("verifyotp", "userId", admin, "otp", otp.equals("000000") ? "111111" : "000000"));
        assertEquals("0", call("verifyotp", "userId", admin, "otp", otp).getJSONObject("data").getString("role"));
        // The same correct code is refused a second time, so a code works only once.
        assertEquals(400, status("verifyotp", "userId", admin, "otp", otp));

        assertEquals(200, status("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1"));
        assertEquals(409, status("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1"));
        // A gaushala cannot take the admin's mobile, because that number is already registered.
        assertEquals(409, status("registerasgaushala", "name", "G", "mobileNumber", "9999999999"));
        // A self-registration as role 3 tied to a gaushala is refused. So is one as role 0 on the
        // next line.
        assertEquals(400, status("register", "name", "Mohan", "mobileNumber", "6666666666", "role", "3", "gaushalaid", "2"));
        assertEquals(400, status("register", "name", "Mohan", "mobileNumber", "6666666666", "role", "0"));
    }

    @Test
    public void dataSurvivesARestartFromItsFile() throws Exception {
        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        backend.stop();
        // Reopening the same file is what the test depends on. A fresh path would start empty, and
        // the login would get 404.
        backend = new BackendServer(0, "9999999999", new File(folder.getRoot(), "data.json"));
        backend.start();
        assertEquals(200, status("login", "mobile", "8888888888"));
        assertEquals(409, status("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1"));
    }

    @Test
    public void moneyIsSummedByRoleAndOnlyAdminPaysOutPositiveAmounts() throws Exception {
        // The ids are now admin 1, gaushala 2 and Ravi 3. The amounts below are summed from these
        // donations.
        call("registerasgaushala", "strregnumber", "R1", "name", "Gau Seva", "mobileNumber", "7777777777");
        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        // Id 3 is a donor and not a gaushala, so the donation has no target and gets 404.
        assertEquals(404, status("submitdonation", "payerid", "3", "tranid", "pay_1", "gaushalaid", "3", "amount", 100));
        assertEquals(400, status("submitdonation", "payerid", "3", "tranid", "pay_1", "gaushalaid", "2", "amount", 0));
        call("submitdonation", "payerid", "3", "tranid", "pay_1", "gaushalaid", "2", "amount", 100);
        call("submitdonation", "payerid", "3", "tranid", "pay_2", "gaushalaid", "2", "amount", 150);
        // The donor's wallet is the sum of his donations: 100 + 150 = 250.
        assertEquals(250, call("mydonations", "userId", "3", "role", "1").getDouble("wallet"), 0);

        // Only role 0 may add a payment. A negative amount is refused even from the admin.
        assertEquals(403, status("addpayment", "trans", "T1", "amount", "50", "role", "1", "id", "3", "gaushalaid", "2"));
        assertEquals(400, status("addpayment", "trans", "T1", "amount", "-5", "role", "0", "id", "1", "gaushalaid", "2"));
        assertEquals(200, status("addpayment", "trans", "T1", "amount", "70", "role", "0", "id", "1", "gaushalaid", "2"));
        JSONObject gaushala = call("mydonations", "userId", "2", "role", "2");
        // The gaushala's wallet is what remains after the payout: 250 donated - 70 transferred =
        // 180.
        assertEquals(180, gaushala.getDouble("wallet"), 0);
        assertEquals("70", gaushala.getString("trasfered"));
        assertEquals(2, gaushala.getJSONObject("data").getJSONArray("donations").length());
        // A non-admin user who claims role 0 is refused with 403.
        assertEquals(403, status("mydonations", "userId", "3", "role", "0"));
    }

    @Test
    public void onlyAdminRemovesPeopleAndOnlyAdminOrThePosterRemovesAPost() throws Exception {
        // Ravi becomes 2 and Sita 3. The street cow below becomes post 4 and the emergency post 5.
        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        call("register", "name", "Sita", "mobileNumber", "8888888887", "role", "1");
        // A description of only spaces counts as empty.
        assertEquals(400, status("addstreetcow", "userId", "2", "description", " "));
        call("addstreetcow", "userId", "2", "description", "Cow on the highway");
        call("addemergency", "userId", "2", "description", "Cow in a ditch");
        // Sita is not the poster of post 4, so she is refused.
        assertEquals(403, status("delete", "userId", "3", "id", "4", "type", "4"));
        // The type must match the kind of the record. Post 4 under type 2 is not found, even for
        // its poster.
        assertEquals(404, status("delete", "userId", "2", "id", "4", "type", "2"));
        assertEquals(200, status("delete", "userId", "2", "id", "4", "type", "4"));
        assertEquals(200, status("delete", "userId", "1", "id", "5", "type", "2"));
        // A non-admin may not remove a person, and may not list users either.
        assertEquals(403, status("delete", "userId", "2", "id", "3", "type", "5"));
        assertEquals(403, status("allusers", "userId", "2"));
        assertEquals(200, status("delete", "userId", "1", "id", "3", "type", "5"));
        // After Sita is removed, one of the two registered users is left in the list.
        assertEquals(1, call("allusers", "userId", "1").getJSONObject("data").getJSONArray("users").length());
    }
}
