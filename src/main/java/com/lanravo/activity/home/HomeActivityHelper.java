/*
 * Keeps the shared HomeActivity in a static field, declares the component that injects the
 * activity and the controller, and supplies the emitter that forwards events to HomeActivity.
 */
package com.lanravo.activity.home;

import com.lanravo.activity.HomeActivity;

import dagger.Component;

import javax.inject.Singleton;

public class HomeActivityHelper {
  private static HomeActivity mActivity;

  @Singleton
  @Component(modules = {HomeActivityControllerImpl.HomeActivityModule.class})
  public interface HomeActivityComponent {
    void inject(HomeActivity activity);
    void inject(HomeActivityControllerImpl controller);
  }

  HomeActivityHelper () {}

  static void setActivity(HomeActivity activity) {
    mActivity = activity;
  }

  static HomeActivity getActivity() {
    // An empty cache is refilled from HomeActivity.getHomeActivity(), so setActivity(null) clears
    // it only until the next read.
    if (mActivity == null) {
      mActivity = HomeActivity.getHomeActivity();
    }
    return mActivity;
  }

  public static class ReactEmitterImpl implements HomeActivity.ReactEmitter {
    ReactEmitterImpl() {}

    @Override
    public void emit(String nativeEvent, boolean param) {
      HomeActivity.emitRCTDeviceEvent(nativeEvent, param);
    }
  }
}
