// Stand-in for the back end's update check (/rest/app/version/getLast, BaseInfo.updateUrl): "0000" with data
// {version_name}, the stand-in's current version "1.0", unless RestServer.setNewVersion was called, then
// {version_name, version_code, content, forceupdate "1"|"0", filesize, url}, all strings; RestServer serves the url.
package stubs.server;

import java.util.Map;

public class VersionApi implements RestServer.Api {
	@Override
	public void register(RestServer s) {
		s.on("/rest/app/version/getLast", req -> {
			Map<String, Object> v = s.getNewVersion();
			return RestServer.ok(v == null ? RestServer.obj("version_name", "1.0") : v);
		});
	}
}
