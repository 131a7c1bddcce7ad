/*
 * Adapts the module's provideController method to the Factory interface: get() asks the held
 * module for a new controller on every call and turns a null result into a NullPointerException
 * carrying the message shown. proxyProvideController does the same for a module passed in
 * directly. Any caching is left to the caller, such as the DoubleCheck wrapper in the component.
 */
package com.lanravo.activity.home;

import com.lanravo.activity.HomeActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeActivityControllerImpl_HomeActivityModule_ProvideControllerFactory
    implements Factory<HomeActivity.Controller> {
  private final HomeActivityControllerImpl.HomeActivityModule module;

  public HomeActivityControllerImpl_HomeActivityModule_ProvideControllerFactory(
      HomeActivityControllerImpl.HomeActivityModule module) {
    this.module = module;
  }

  @Override
  public HomeActivity.Controller get() {
    return Preconditions.checkNotNull(
        module.provideController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HomeActivityControllerImpl_HomeActivityModule_ProvideControllerFactory create(
      HomeActivityControllerImpl.HomeActivityModule module) {
    return new HomeActivityControllerImpl_HomeActivityModule_ProvideControllerFactory(module);
  }

  public static HomeActivity.Controller proxyProvideController(
      HomeActivityControllerImpl.HomeActivityModule instance) {
    return Preconditions.checkNotNull(
        instance.provideController(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
