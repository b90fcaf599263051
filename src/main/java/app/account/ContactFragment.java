/*
 * Inflates contact_fragment and returns it. setupViews and initData run in that order but have
 * empty bodies, so the screen shows only the static layout.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvenix.examfriend.R;

public class ContactFragment extends Fragment {

    private void initData() {

    }

    private void setupViews(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_fragment, container, false);
        setupViews(view);
        initData();
        return view;
    }
}
