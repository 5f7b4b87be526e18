/*
 * Single no-argument callback, locationUpdate, that implementers receive notifications through.
 */
package com.dralaro.services;

public interface ILocationUpdate {
   void locationUpdate();
}
