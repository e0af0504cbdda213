package binder;

/**
 * Parcel helper; callers read classMarker to load the class.
 */
public final class ParcelUtils
{
    public static int classMarker;
}
