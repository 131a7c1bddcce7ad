/*
 * Adapts the module's provideEmitter method to the Factory interface: each get() call returns what
 * the held module produces, a new ReactEmitterImpl per call, and a null result becomes a
 * NullPointerException with the message shown. proxyProvideEmitter runs the same check on a module
 * given as an argument, and any sharing of instances comes from the DoubleCheck wrapper in the
 * component.
 */
package com.lanravo.activity.home;

import com.lanravo.activity.HomeActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeActivityControllerImpl_HomeActivityModule_ProvideEmitterFactory
    implements Factory<HomeActivity.ReactEmitter> {
  private final HomeActivityControllerImpl.HomeActivityModule module;

  public HomeActivityControllerImpl_HomeActivityModule_ProvideEmitterFactory(
      HomeActivityControllerImpl.HomeActivityModule module) {
    this.module = module;
  }

  @Override
  public HomeActivity.ReactEmitter get() {
    return Preconditions.checkNotNull(
        module.provideEmitter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HomeActivityControllerImpl_HomeActivityModule_ProvideEmitterFactory create(
      HomeActivityControllerImpl.HomeActivityModule module) {
    return new HomeActivityControllerImpl_HomeActivityModule_ProvideEmitterFactory(module);
  }

  public static HomeActivity.ReactEmitter proxyProvideEmitter(
      HomeActivityControllerImpl.HomeActivityModule instance) {
    return Preconditions.checkNotNull(
        instance.provideEmitter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
