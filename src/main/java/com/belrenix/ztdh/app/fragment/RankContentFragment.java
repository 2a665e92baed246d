/*
 * Shows the ranking screen as tabs, one child page per category type. Categories are read first
 * from a local cache so tabs can appear at once, then fetched from the network. The network list
 * replaces the cached one, and the pager is rebuilt only when the size or any item's id, name or
 * sort differs; the list is then saved back to the cache. Platform data for sharing is fetched
 * separately into platform, which the share popup reads. A load-state wrapper switches between
 * error, loading and content.
 */
package com.belrenix.ztdh.app.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FragmentRankBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.PlatFormBack;
import com.lxj.xpopup.core.BasePopupView;

import helper.DensityUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import cache.CacheStore;
import loadstate.LoadService;
import loadstate.LoadServiceHelper;
import com.lxj.xpopup.XPopup;

public class RankContentFragment extends com.belrenix.ztdh.app.base.BaseFragment<FragmentRankBinding> {
  /**
   * Shared by the pager, the tab titles and the mediator callback, with indexes matching pager
   * positions. It is null when the cache holds nothing, until the network reply arrives.
   */
  public List typeList = new ArrayList<>();
  public LoadService viewState;
  /**
   * One pool handed to every child page in setupViewPager so their lists can share recycled item
   * views.
   */
  public RecyclerView.RecycledViewPool recycledPool;

  public static PlatFormBack getPlatform(RankContentFragment fragment) {
    return fragment.platform;
  }

  public static void setPlatform(RankContentFragment fragment, PlatFormBack platform) {
    fragment.platform = platform;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // The wrapper's layout, not the inflated view, is returned so the load-state views can stand
    // in for the content.
    viewState = LoadServiceHelper.getInstance()
            .register(view, this::onRetryClick);
    return viewState.getLayout();
  }

  @Override
  public void initData() {
    loadTypeList();
    requestPlatform();
  }

  @Override
  public void initView() {
    binding.titleLayout.leftIv.setVisibility(View.GONE);
    binding.titleLayout.title.setText("排行榜");
    binding.titleLayout.rightIv.setImageResource(R.drawable.icon_share_white);
    binding.titleLayout.rightIv.setOnClickListener(this::onShareClick);
    recycledPool = new RecyclerView.RecycledViewPool();
  }


  public PlatFormBack platform;
  public BasePopupView popup;

  public final void requestPlatform() {
    // The synchronous return value is stored at once, and a successful callback overwrites it with
    // the received data. A failed reply leaves the returned value in place.
    platform = AppRepository.getInstance().getPlatform2(new AppRepository.SimpleResultCallback() {
      @Override
      public void onSuccess(boolean success, Object data) {
        applyPlatform(success, (PlatFormBack) data);
      }

      public void applyPlatform(boolean success, PlatFormBack data) {
        if (success) RankContentFragment.setPlatform(RankContentFragment.this, data);
      }
    }, true);
  }

  public final void loadTypeList() {
    // When the cache has a list, the hint and the pager appear right away without waiting for the
    // network.
    List<CheckTypeBack> checkTypeBacks = CacheStore.getTypeList(PreferenceManager.getDefaultSharedPreferences(App.instance));
    typeList = checkTypeBacks;
    if (checkTypeBacks != null) {
      binding.hit.setVisibility(View.VISIBLE); // 先把这个提示显示了
      setupViewPager();
    }
    // Replies are delivered on the main thread because both handlers touch views.
    getApi().checkTypeList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTypeListResponse, this::onTypeListError).isDisposed();
  }

  private void onTypeListResponse(BaseResponse response) {
    if (ResponseChecker.isSuccess(response)) {
      response.getData().toString();
      if (typeList == null) {
        typeList = (List<CheckTypeBack>) response.getData();
        binding.hit.setVisibility(View.VISIBLE);
        setupViewPager();
      } else {
        if (typeList.size() != ((List<CheckTypeBack>) response.getData()).size()) {
          typeList = (List<CheckTypeBack>) response.getData();
          binding.hit.setVisibility(View.VISIBLE);
          setupViewPager();
        } else {
          // With equal lengths, every network item must match some cached item by id, name and
          // sort, and the first unmatched item marks the lists as different. Example: cached [A,B]
          // and network [A,C] differ because C finds no match, so the pager is rebuilt. Network
          // [B,A] matches fully, so the current pager is left as is.
          boolean same = true;
          for (CheckTypeBack checkTypeBack : ((List<CheckTypeBack>) response.getData())) {
            boolean is = false;
            for (CheckTypeBack typeBack : (List<CheckTypeBack>) typeList) {
              if (typeBack.id.equals(checkTypeBack.id) && typeBack.name.equals(checkTypeBack.name) && typeBack.sort == checkTypeBack
                      .sort) {
                is = true;
                break;
              }
            }
            if (!is) {
              same = false;
              break;
            }
          }
          // Only a real difference rebuilds the pager; an unchanged list keeps the current tabs
          // and pages.
          if (!same) {
            typeList = (List<CheckTypeBack>) response.getData();
            binding.hit.setVisibility(View.VISIBLE);
            setupViewPager();
          }
        }
      }
      // The cache is written on every successful reply, including when nothing changed.
      CacheStore.saveTypeList(PreferenceManager.getDefaultSharedPreferences(App.instance), typeList);
    } else {
      viewState.showState(ErrorState.class);
      ResponseChecker.handleFailure(response);
    }
  }

  private void onTypeListError(Throwable throwable) {
    throwable.printStackTrace();
    ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
    viewState.showState(ErrorState.class);
  }

  public final void setupViewPager() {
    // Each page gets its category id under the "typeId" argument and the shared view pool.
    List<Fragment> fragments = new ArrayList<>();
    for (int i = 0; i < typeList.size(); i++) {
      RankHomement fragment = new RankHomement();
      Bundle args = new Bundle();
      args.putString("typeId", ((CheckTypeBack) typeList.get(i)).id);
      fragment.setArguments(args);
      fragment.setRecycledViewPool(recycledPool);
      fragments.add(fragment);
    }
    // Built on the host activity, so the child pages' lifecycle follows the activity rather than
    // this fragment.
    MyPagerAdapterList pagerAdapter = new MyPagerAdapterList(fragments, getActivity());

    binding.viewPagerList.setAdapter(pagerAdapter);
    // The limit equals the category count, so every page stays alive once it has been created.
    binding.viewPagerList.setOffscreenPageLimit(typeList.size());
    new TabLayoutMediator(binding.tabLayout, binding.viewPagerList, (tab, position) -> {
      tab.setText(((CheckTypeBack) typeList.get(position)).name);
    }).attach();
    //动态修改tablayout的tag 的样式 这动态获取了一遍
    binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view == null) {
          return;
        }
        TextView title = view.findViewById(R.id.tab_title);
        title.setTextSize(16);
        title.setTextColor(Color.WHITE);
        title.getPaint().setFakeBoldText(true);
        view.findViewById(R.id.vw_tag).setVisibility(View.VISIBLE);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view == null) {
          return;
        }
        TextView title = view.findViewById(R.id.tab_title);
        title.setTextSize(16);
        title.getPaint().setFakeBoldText(false);
        title.setTextColor(getResources().getColor(R.color.main_text_detail_color_night));
        view.findViewById(R.id.vw_tag).setVisibility(View.INVISIBLE);
      }
    });
    //自定义tab视图
    binding.tabLayout.getTabAt(0).select(); // 选定第0个
    for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
      TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
      if (tab == null) {
        continue;
      }

      // Each tab gets its own inflated view whose first colors mirror the listener's styles,
      // except that unselected tabs use a fixed grey.
      View view = LayoutInflater.from(context).inflate(R.layout.item_rank_tablayout, null);
      TextView title = view.findViewById(R.id.tab_title);
      View tag = view.findViewById(R.id.vw_tag);
      title.setText(((CheckTypeBack) typeList.get(i)).name);
      if (tab.isSelected()) {
        title.setTextColor(Color.WHITE);
        tag.setVisibility(View.VISIBLE);
      } else {
        title.setTextColor(Color.parseColor("#6f6f6f"));
        tag.setVisibility(View.INVISIBLE);
      }
      tab.setCustomView(view);
    }

    // Content is shown only after the pager and tabs are set up, posted so it runs after the
    // current main-thread work.
    binding.getRoot().post(this::notifyViewReady);


  }

  private void onShareClick(View view) {
    showSharePopup();
  }

  public Bitmap getViewBitmap(View view) {
    view.setDrawingCacheEnabled(true);
    return view.getDrawingCache();
  }

  public final void showSharePopup() {
    // The popup is built on the first share and reused on later taps.
    if (null == popup) {
      popup = new XPopup.Builder(getContext())
              .dismissOnBackPressed(true)
              .dismissOnTouchOutside(true)
              .navigationBarColor(getContext().getColor(R.color.main_color_night))
              .maxHeight(DensityUtil.getPopupMaxHeight(getContext()))
              .asCustom(new SharePopup(this, getContext()));
    }
    popup.show();
  }

  private void notifyViewReady() {
    viewState.showContent();
  }

  public class MyPagerAdapterList extends FragmentStateAdapter {

    public List fragments;

    public MyPagerAdapterList(List fragments, FragmentActivity fragmentActivity) {
      super(fragmentActivity);
      this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
      return (Fragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
      return fragments.size();
    }
  }

  private void onRetryClick(View v) {
    // Retry shows the loading state, calls onReload and reloads the type list. The cached list
    // read there can rebuild the pager before the network reply arrives.
    viewState.showState(LoadingState.class);
    onReload();
    loadTypeList();
  }
}
