package com.belrenix.ztdh.app.fragment;

import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.InviteDetailBean;
import com.library.net.bean.ListBack;

import io.reactivex.Observable;

/**
 * Paged income list of MyIncomeActivity (fundDetails/fundPage); the "type" argument is 1 for the
 * coin tab and 2 for the cash tab. Everything else is InviteListFragment's.
 */
public class IncomeListFragment extends InviteListFragment {

    @Override
    public Observable<BaseResponse<ListBack<InviteDetailBean>>> request(BasePageBean page) {
        return getApi().fundPage(page);
    }
}
