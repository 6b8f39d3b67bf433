/*
 * Stands in for the push server https://push.example/ (port 443):
 * /jkc-cc/JKCPDAChannelServlet?cmd=SetPushToken&udid=..&app=..&dealerId=..&platform=android with the
 * device's registration id as the POST body. Recorded and answered "OK".
 */
package com.velteza.stubs;

final class PushServer implements StubServers.Handler
{
	@Override
	public StubServers.Reply handle (final StubServers.Record request)
	{
		String path = request.path.replaceAll("/{2,}", "/");
		if (!path.equals("/jkc-cc/JKCPDAChannelServlet"))
		{
			return StubServers.Reply.text(404, "not found: " + path);
		}
		if (!"SetPushToken".equals(request.param("cmd")))
		{
			return StubServers.Reply.text(400, "unknown cmd " + request.param("cmd"));
		}
		if (request.body.length == 0)
		{
			return StubServers.Reply.text(400, "no registration id");
		}
		return StubServers.Reply.ok();
	}
}
