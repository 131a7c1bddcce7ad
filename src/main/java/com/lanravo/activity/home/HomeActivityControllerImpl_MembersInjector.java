/*
 * Fills the emitter field of an existing HomeActivityControllerImpl. injectMembers takes a value
 * from the held provider each time it runs, while the static injectMEmitter, which the component
 * and the factory call directly, assigns whatever value it is given, null included, and replaces
 * any earlier emitter.
 */
package com.lanravo.activity.home;

import com.lanravo.activity.HomeActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivityControllerImpl_MembersInjector
    implements MembersInjector<HomeActivityControllerImpl> {
  private final Provider<HomeActivity.ReactEmitter> mEmitterProvider;

  public HomeActivityControllerImpl_MembersInjector(
      Provider<HomeActivity.ReactEmitter> mEmitterProvider) {
    this.mEmitterProvider = mEmitterProvider;
  }

  public static MembersInjector<HomeActivityControllerImpl> create(
      Provider<HomeActivity.ReactEmitter> mEmitterProvider) {
    return new HomeActivityControllerImpl_MembersInjector(mEmitterProvider);
  }

  @Override
  public void injectMembers(HomeActivityControllerImpl instance) {
    injectMEmitter(instance, mEmitterProvider.get());
  }

  public static void injectMEmitter(
      HomeActivityControllerImpl instance, HomeActivity.ReactEmitter mEmitter) {
    instance.mEmitter = mEmitter;
  }
}
