/*
 * Stands in for the reporting server http://reporting.example/ (port 80): the activity reports
 * (/HTTPlistener/app_reports.php) and the e-mail reports (/services/email_api/index.php). Both are
 * GETs whose data is in the query; they are recorded and answered "OK".
 */
package com.velteza.stubs;

final class ReportingServer implements StubServers.Handler
{
	@Override
	public StubServers.Reply handle (final StubServers.Record request)
	{
		String path = request.path.replaceAll("/{2,}", "/");
		if (path.equals("/HTTPlistener/app_reports.php") || path.equals("/services/email_api/index.php"))
		{
			return StubServers.Reply.ok();
		}
		return StubServers.Reply.text(404, "not found: " + path);
	}
}
