// Stand-in for React Native's ReactApplication (the RN host is not run here): the application
// hands its ReactNativeHost to the activity delegate.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
