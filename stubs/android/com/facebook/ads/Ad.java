// Stand-in for Facebook Audience Network com.facebook.ads.Ad: the common type of an ad passed to AdListener.
package com.facebook.ads;

public interface Ad {
}
