/*
 * Sends a login request through WebServiceTask and checks that it reaches the REST server started
 * by AppDriver.servers(). That server keeps a record of the requests it receives. The listener
 * stores the reply in a field that the test thread polls until it is set.
 */
package peltetix.niuniu.net;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.bean.WebServiceParams;
import stubs.server.StandIns;

/** A request sent through WebServiceTask reaches the REST stand-in that the setting points at. */
@RunWith(RobolectricTestRunner.class)
public class RestStandInTest {

	private String reply;

	@Test
	public void webServiceTaskReachesTheRestStandIn() {
		AppDriver.servers();
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/customer/login");
		params.jsonDatas = "{\"customer_no\":\"13000000000\",\"login_password\":\"x\"}";
		// Runs when the task finishes; reply stays null until then.
		params.listener = result -> reply = result;
		new WebServiceTask(RuntimeEnvironment.getApplication()).executeProxy(Executors.newSingleThreadExecutor(), params);
		AppDriver.waitUntil("the reply", () -> reply != null);
		// The reply doubles as the assertion message, so a mismatch shows what actually came back.
		assertTrue(reply, reply.contains("\"code\":\"0001\""));
		// The server's request log must name the login path, proving the call went to it and not
		// elsewhere.
		assertTrue(StandIns.rest().requests().toString().contains("/rest/customer/login"));
	}
}
