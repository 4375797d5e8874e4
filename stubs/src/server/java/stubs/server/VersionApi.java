// Stand-in for the back end's update check (/rest/app/version/getLast, BaseInfo.updateUrl): code "0001" (no newer
// version) unless RestServer.setNewVersion was called; then "0000" with data {version_name, version_code, content,
// forceupdate "1"|"0", filesize, url}, all strings.
package stubs.server;

import java.util.Map;

public class VersionApi implements RestServer.Api {
	@Override
	public void register(RestServer s) {
		s.on("/rest/app/version/getLast", req -> {
			Map<String, Object> v = s.getNewVersion();
			return v == null ? RestServer.fail("0001", "已是最新版本") : RestServer.ok(v);
		});
	}
}
