/*
 * Fragment base class whose onDestroy only calls the superclass.
 */
package app.diy;

import androidx.fragment.app.Fragment;

public class DiyBaseFragment extends Fragment {


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
