/*
 * Inflates the paytm_fragment layout, then calls setupViews with the new view and initPayment, in
 * that order, before returning the view to the fragment manager.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvenix.examfriend.R;

public class PaytmFragment extends Fragment {
    private void setupViews(View v) {

    }

    private void initPayment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.paytm_fragment, container,false);
        setupViews(v);
        initPayment();
        return v;
    }
}
