/*
 * Builds a HomeActivityControllerImpl through its no-argument constructor, then writes an emitter
 * from the supplied provider into its field. That constructor has already injected an emitter from
 * its own component, so get() replaces that emitter with the one from this factory's provider.
 */
package com.lanravo.activity.home;

import com.lanravo.activity.HomeActivity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeActivityControllerImpl_Factory implements Factory<HomeActivityControllerImpl> {
  private final Provider<HomeActivity.ReactEmitter> mEmitterProvider;

  public HomeActivityControllerImpl_Factory(Provider<HomeActivity.ReactEmitter> mEmitterProvider) {
    this.mEmitterProvider = mEmitterProvider;
  }

  @Override
  public HomeActivityControllerImpl get() {
    HomeActivityControllerImpl instance = newHomeActivityControllerImpl();
    HomeActivityControllerImpl_MembersInjector.injectMEmitter(instance, mEmitterProvider.get());
    return instance;
  }

  public static HomeActivityControllerImpl_Factory create(
      Provider<HomeActivity.ReactEmitter> mEmitterProvider) {
    return new HomeActivityControllerImpl_Factory(mEmitterProvider);
  }

  public static HomeActivityControllerImpl newHomeActivityControllerImpl() {
    return new HomeActivityControllerImpl();
  }
}
