package com.bumptech.glide;

import android.content.Context;

import com.pelvitec.vpnui.views.app.ApplicationIconModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor would generate for the app's AppGlideModule
 * (ApplicationIconModule), written by hand like the tree's _ViewBinding classes: Glide looks it
 * up by this name and installs the app module's components through it.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final ApplicationIconModule appGlideModule = new ApplicationIconModule();

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }
}
