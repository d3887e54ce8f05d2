// Stand-in for Play services' Api: the type of Games.API; it carries nothing.
package com.google.android.gms.common.api;

public final class Api<O> {
}
