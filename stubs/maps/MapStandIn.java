// Stand-in for the Google map, whose Play services and renderer this machine lacks; it draws
// nothing. Robolectric shadows, registered in src/test/resources/robolectric.properties, hand the
// app's getMapAsync callback a real GoogleMap over this delegate, which records what the app asks
// of it (map type, markers, camera) and keeps its long-press listener so that a test can hand it a
// long-press. Only the members the app calls are answered.
package maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the map delegate's calls by recording them into its public fields, while the nested
 * shadows build that delegate and the factory values it unwraps.
 */
public class MapStandIn implements InvocationHandler {
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public final List<MarkerOptions> markers = new ArrayList<>();
    public CameraPosition camera;
    private Object longClickListener;
    private Method onMapLongClick;

    /** Hands a long-press at the point to the listener the app registered. */
    public void longPress(LatLng point) throws Exception {
        onMapLongClick.invoke(longClickListener, point);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "setMapType":
                mapType = (Integer) args[0];
                return null;
            case "clear":
                markers.clear();
                return null;
            case "addMarker":
                MarkerOptions options = (MarkerOptions) args[0];
                markers.add(options);
                return Proxy.newProxyInstance(method.getReturnType().getClassLoader(), new Class<?>[]{method.getReturnType()},
                        (marker, markerMethod, markerArgs) -> {
                            if (markerMethod.getName().equals("setDraggable")) {
                                options.draggable((Boolean) markerArgs[0]);
                            } else if (!markerMethod.getName().equals("showInfoWindow")) {
                                throw new UnsupportedOperationException(markerMethod.getName());
                            }
                            return null;
                        });
            case "animateCamera":
                camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return null;
            case "setOnMapLongClickListener":
                longClickListener = args[0];
                onMapLongClick = method.getParameterTypes()[0].getMethod("onMapLongClick", LatLng.class);
                return null;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }

    @Implements(MapFragment.class)
    public static class ShadowMapFragment {
        public final MapStandIn map = new MapStandIn();

        @Implementation
        public void getMapAsync(OnMapReadyCallback callback) {
            // The library runs the callback on the main thread once its map is ready; this runs it
            // at once, before getMapAsync returns, and every call wraps the same recorder.
            callback.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                    new Class<?>[]{IGoogleMapDelegate.class}, map)));
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        public static BitmapDescriptor fromResource(int resourceId) {
            // The library's factory needs the maps library initialized first and throws without
            // it; this skips that and wraps the bare resource id, so the descriptor carries no
            // image.
            return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
        }
    }

    /** The update carries the camera position that the delegate's animateCamera records. */
    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        public static CameraUpdate newLatLngZoom(LatLng target, float zoom) throws Exception {
            Constructor<CameraUpdate> constructor = CameraUpdate.class.getDeclaredConstructor(IObjectWrapper.class);
            constructor.setAccessible(true);
            return constructor.newInstance(ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(target, zoom)));
        }
    }
}
