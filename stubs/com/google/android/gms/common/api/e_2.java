// Stand-in under an obfuscated name for Play services' Api.ApiOptions: the options an api client is made with.
package com.google.android.gms.common.api;

public interface e_2 {
}
