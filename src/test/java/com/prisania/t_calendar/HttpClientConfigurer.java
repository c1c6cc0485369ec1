package com.prisania.t_calendar;

import org.robolectric.annotation.Config;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (META-INF/services): the app's HTTP calls load org.apache.http from httpclient,
 * as a phone loads one whole Apache HTTP client; android-all holds a few legacy classes of that
 * package (conn.ssl.SSLSocketFactory, params.HttpConnectionParams, ...) that would shadow
 * httpclient's and break it.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void withConfig(InstrumentationConfiguration.Builder builder, Config config) {
		super.withConfig(builder, config);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
