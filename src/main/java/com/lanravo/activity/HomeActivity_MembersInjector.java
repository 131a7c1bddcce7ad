/*
 * Injects HomeActivity's Controller. create wraps a Provider, and on each call injectMembers
 * fetches a Controller from it. The static injectMController then assigns that Controller straight
 * to the activity's mController field.
 */
package com.lanravo.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector
    implements MembersInjector<HomeActivity> {
  private final Provider<HomeActivity.Controller> mControllerProvider;

  public HomeActivity_MembersInjector(Provider<HomeActivity.Controller> mControllerProvider) {
    this.mControllerProvider = mControllerProvider;
  }

  public static MembersInjector<HomeActivity> create(Provider<HomeActivity.Controller> mControllerProvider) {
    return new HomeActivity_MembersInjector(mControllerProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // Each injection makes its own get call, so whether activities share one Controller depends on
    // the Provider supplied to create.
    injectMController(instance, mControllerProvider.get());
  }

  public static void injectMController(HomeActivity instance, HomeActivity.Controller mController) {
    instance.mController = mController;
  }
}
