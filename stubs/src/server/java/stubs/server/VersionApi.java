// Stand-in for the back end's update check (/rest/app/version/getLast, BaseInfo.updateUrl): "0000" with data
// {version_name, ...}; the version the app sent (no newer version) unless RestServer.setNewVersion was called, then
// {version_name, version_code, content, forceupdate "1"|"0", filesize, url}, all strings.
package stubs.server;

import java.util.Map;

public class VersionApi implements RestServer.Api {
	@Override
	public void register(RestServer s) {
		s.on("/rest/app/version/getLast", req -> {
			Map<String, Object> v = s.getNewVersion();
			return RestServer.ok(v == null ? RestServer.obj("version_name", req.s("version")) : v);
		});
	}
}
