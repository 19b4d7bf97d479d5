/*
 * Immutable holder for a display name, package name and component name, exported as a Bundle under
 * NAME, PACKAGE_NAME and COMPONENT_NAME.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.parser.provider.BundleProvider;

public final class ComponentInfo implements BundleProvider
{
	public final String name;
	public final String packageName;
	public final String componentName;

	public ComponentInfo(final String name, final String packageName, final String componentName)
	{
		this.name = name;
		this.packageName = packageName;
		this.componentName = componentName;
	}

	@Override
	public final Bundle getBundle()
	{
		// Each call builds a new Bundle, so changing one result leaves later calls unaffected.
		final Bundle bundle = new Bundle();

		bundle.putString("NAME", name);
		bundle.putString("PACKAGE_NAME", packageName);
		bundle.putString("COMPONENT_NAME", componentName);

		return bundle;
	}
}
