// Stand-in for RxPermissions (com.tbruyelle, not served by Maven Central): requestEach emits one Permission per
// name; names already granted are emitted at once, the others are requested through a headless
// android.app.Fragment and emitted from its result.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> asking = new ArrayList<String>();
                for (String name : permissions) {
                    if (Build.VERSION.SDK_INT < 23
                            || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(name, true, false));
                    } else {
                        // Unlike RxPermissions, which emits a permission revoked by device policy
                        // as denied without asking, this stub sends every name not yet granted to
                        // the platform request.
                        asking.add(name);
                    }
                }
                if (asking.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                // A new fragment is added for each subscription and removed after its result,
                // whereas RxPermissions keeps one retained fragment under the same tag and reuses
                // it.
                RequestFragment fragment = new RequestFragment();
                fragment.emitter = emitter;
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
                fragment.requestPermissions(asking.toArray(new String[asking.size()]), 42);
            }
        });
    }

    /** Headless fragment that receives the platform's answer. */
    public static class RequestFragment extends Fragment {

        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (emitter != null) {
                for (int i = 0; i < permissions.length; i++) {
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    emitter.onNext(new Permission(permissions[i], granted,
                            !granted && shouldShowRequestPermissionRationale(permissions[i])));
                }
                emitter.onComplete();
                emitter = null;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
