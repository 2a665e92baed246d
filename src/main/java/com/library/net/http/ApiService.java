/*
 * Declares the app's HTTP API as a Retrofit service interface; Retrofit builds the implementation
 * at runtime from the annotations, and each method maps to one endpoint path resolved against the
 * base URL of the Retrofit instance. Request data comes in three forms: JSON bodies serialized
 * from bean objects by the configured converter, form or query parameters taken from maps or
 * single values, and a "recommend" header passed as a string on the login calls. Every method
 * returns an RxJava Observable, and Retrofit's RxJava adapter defers the network call until
 * subscription, so calling a method alone sends nothing. Except for the raw download, each
 * response is decoded into BaseResponse, and its type argument tells the converter which payload
 * shape to build.
 */
package com.library.net.http;

import com.library.net.bean.AboutListBack;
import com.library.net.bean.BalanceBean;
import com.library.net.bean.BalanceDetailBean;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BasePageBean2;
import com.library.net.bean.BaseRequestBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.BaseSearchBean;
import com.library.net.bean.BindBean;
import com.library.net.bean.BuyBodyBean;
import com.library.net.bean.ChargeListBack;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.CheckTypePageBean;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.FeedBackBody;
import com.library.net.bean.FinishWatchAdBean;
import com.library.net.bean.HelpBack;
import com.library.net.bean.HistoryRequestBean;
import com.library.net.bean.HotHintBack;
import com.library.net.bean.HotRankBack;
import com.library.net.bean.HotSearchBack;
import com.library.net.bean.IntroduceBodyBean;
import com.library.net.bean.InvitateTotalBean;
import com.library.net.bean.InviteDetailBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.OpenVipBean;
import com.library.net.bean.PageConfigBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.PraiseRequestBean;
import com.library.net.bean.ProtocolBack;
import com.library.net.bean.ProviderVodHistoryRequestBean;
import com.library.net.bean.ProviderVodInteractionRequestBean;
import com.library.net.bean.RankListBack;
import com.library.net.bean.RankPageBean;
import com.library.net.bean.RecommendBannerBack;
import com.library.net.bean.RecommendListBack;
import com.library.net.bean.RecommendTypeBack;
import com.library.net.bean.RedfruitEpisodesBack;
import com.library.net.bean.RedfruitPlayBack;
import com.library.net.bean.SearchRecordBean;
import com.library.net.bean.SearchTipsBack;
import com.library.net.bean.SignListBack;
import com.library.net.bean.SourceBack;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.TXBean;
import com.library.net.bean.TaskConfigBean;
import com.library.net.bean.TaskIdsBack;
import com.library.net.bean.TeamStatisticBean;
import com.library.net.bean.TokenBack;
import com.library.net.bean.TokenBean;
import com.library.net.bean.TrueUrlRequestBean;
import com.library.net.bean.UpdateUserInfoBean;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VersionBack;
import com.library.net.bean.VideoBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoDetailRecommendBack;
import com.library.net.bean.VideoIntroduceBack;
import com.library.net.bean.VipListBack;
import com.library.net.bean.VisitorBack;
import com.library.net.bean.WatchAdRequestBean;
import com.library.net.bean.WatchRecordBack;
import com.library.net.bean.WatchRecordRequestBean;
import com.library.net.bean.WelfareBean;
import com.library.net.bean.WithdrawalConfig;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    //****************** 用户模块 *****************************************************************



    @GET("auth/code")
    Observable<BaseResponse> getPhoneCode(@QueryMap Map<String, String> map);
    /**
     * Sends the BaseRequestBean as JSON. The recommend argument becomes a "recommend" request
     * header, and Retrofit leaves that header out entirely when the argument is null. The raw
     * BaseResponse gives the converter no payload type, so any data field is decoded as whatever
     * the converter produces for an unbound type parameter.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("auth/phoneLogin")
    Observable<BaseResponse> phoneLogin(@Header("recommend") String recommend, @Body BaseRequestBean requestBean);

    @FormUrlEncoded
    @POST("auth/verifyWithFusionAuthToken")
    Observable<BaseResponse> quickLogin(@Header("recommend") String recommend, @FieldMap Map<String,String> paramsMap);

    @GET("auth/bingPhone")
    Observable<BaseResponse> bingPhone(@QueryMap Map<String, String> map);

    /**
     * No body parameter is declared, so Retrofit sends this POST with an empty body. The result is
     * a raw BaseResponse whose payload is untyped.
     */
    @POST("auth/logOut")
    Observable<BaseResponse> logOut();

    /**
     * This is the only login variant whose path has no "auth/" prefix. Its String payload is
     * decoded as plain text inside BaseResponse, not as an object.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("login")
    Observable<BaseResponse<String>> login(@Body BaseRequestBean requestBean);

    /**
     * Posts a TokenBean as JSON and reads a TokenBack payload. It sits under the same "auth/"
     * prefix as quickLogin, but quickLogin sends form fields to a different path.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("auth/getWithFusionAuthToken")
    Observable<BaseResponse<TokenBack>> getToken(@Body TokenBean requestBean);

    /**
     * The path has no "auth/" prefix, so it resolves to a different endpoint than logOut even
     * though both are empty-body POSTs with an untyped response.
     */
    @POST("logOutUser")
    Observable<BaseResponse> logOutUser();

    /**
     * Sends the whole UpdateUserInfoBean as JSON. Which fields the server receives depends on how
     * the converter treats the bean's null fields.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/user/updateInfo")
    Observable<BaseResponse> updateInfo(@Body UpdateUserInfoBean requestBean);

    /**
     * Carries only a Cache-Control:no-store header and no explicit Content-type, so the body's
     * media type is whatever the converter attaches to the serialized BaseRequestBean.
     */
    @Headers("Cache-Control:no-store")
    @POST("v1/app/user/resetPassword")
    Observable<BaseResponse<String>> resetPassword(@Body BaseRequestBean requestBean);

    /**
     * Uses the same header set and body type as resetPassword and differs only in path. The String
     * payload is decoded as plain text.
     */
    @Headers("Cache-Control:no-store")
    @POST("v1/app/user/register")
    Observable<BaseResponse<String>> register(@Body BaseRequestBean requestBean);


    @Multipart
    @POST("file/upload")
    Observable<BaseResponse> uploadOss(@Part MultipartBody.Part file);


    /**
     * 收藏列表
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/collect/page")
    Observable<BaseResponse<ListBack<VideoBack>>> collectList(@Body BasePageBean bean);

    /**
     *  历史列表
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/history/page")
    Observable<BaseResponse<ListBack<VideoBack>>> historyList(@Body BasePageBean bean);


    /**
     * 删除收藏
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/collect/del")
    Observable<BaseResponse> deleteCollect(@Body int[] bean);

    /**
     * 删除历史
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/history/del")
    Observable<BaseResponse> deleteHistory(@Body int[] bean);


    /**
     * 意见反馈
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/feedback/add")
    Observable<BaseResponse> feedBack(@Body FeedBackBody bean);

    /**
     * cooperate(商务合作)
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/cooperate/add")
    Observable<BaseResponse> cooperate(@Body FeedBackBody bean);

    /**
     * 提交观看历史
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/historyMovie")
    Observable<BaseResponse> commitHistotyMovie(@Body HistoryRequestBean  bean);


    /**
     * 观看领金币
     * @param param
     * @return
     */
    @FormUrlEncoded
    @POST("v1/app/welfare/watchCoin")
    Observable<BaseResponse> getMore(@FieldMap Map<String,String> param);

    /**
     * 帮助中心
     * @return
     */
    @POST("v1/app/help/list")
    Observable<BaseResponse<List<HelpBack>>> helpCenter();

    /**
     * 点赞列表
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/thumbsUp/page")
    Observable<BaseResponse<ListBack<VideoBack>>> thumbsUpList(@Body BasePageBean bean);

    /**
     * 删除点赞
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/thumbsUp/del")
    Observable<BaseResponse> deleteThumbsUp(@Body int[] bean);

    /**
     * 关于我们
     * @return
     */
    @POST("v1/app/essay/list")
    Observable<BaseResponse<List<AboutListBack>>> getAboutList();

    /**
     * 热播推荐（视频分类）
     * @return
     */
    @POST("v1/app/index/columnPage")
    Observable<BaseResponse<List<RecommendTypeBack>>> recommendType();
    /**
     * 热门搜索
     * @return
     */
    @POST("v1/app/search/hotSearch")
    Observable<BaseResponse<List<HotSearchBack>>> hotSearch();

    /**
     * 热播类型列表
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/index/hotRankList")
    Observable<BaseResponse<ListBack<RankListBack>>> recommendTypeList(@Body RankPageBean bean);

    /**
     * 热搜榜推荐（横滑视频分类列表）
     * @return
     */
    @POST("v1/app/index/hotRank")
    Observable<BaseResponse<List<HotRankBack>>> recommendHot();

    /**
     * 最近观看记录
     * @return
     */
    @POST("v1/app/index/lastTimeRecord")
    Observable<BaseResponse<WatchRecordBack>> watchRecord();

    /**
     * 轮播图
     * @return
     */

    @POST("v1/app/index/bannerPage")
    Observable<BaseResponse<List<RecommendBannerBack>>> recommendBanner();

    /**
     * 文章详情
     *  @param param
     * @return
     */
    @GET("v1/app/essay/get")
    Observable<BaseResponse<ProtocolBack>> getArticel(@QueryMap Map<String,String> param);

    /**
     * 协议列表
     * @return
     */
    @GET("v1/app/protocol/list")
    Observable<BaseResponse<ArrayList<ProtocolBack>>> getProtocol();
    /**
     * 充值列表
     *
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/vip/rechargeList")
    Observable<BaseResponse<ListBack<ChargeListBack>>> rechargeList(@Body BasePageBean bean);

    /**
     * 顶部推荐
     * @return
     */
    @POST("v1/app/recommend/recommendList")
    Observable<BaseResponse<List<RecommendListBack>>> recommendList();

    /**
     * 推荐List
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/recommend/recommendSubList")
    Observable<BaseResponse<ListBack<VideoBack>>> recommendSubList(@Body BasePageBean2 bean);

    /**
     * 支付方式列表
     *
     * @return
     */
    @POST("v1/app/vip/payList")
    Observable<BaseResponse<String[]>> payList();

        /**
         * 支付方式列表（按渠道）
         * @return
         */
    @POST("v1/app/vip/payList")
    Observable<BaseResponse<String[]>> payList(@Query("baiheChannels") boolean baiheChannels);

    /**
     * Each map value is turned into form text through Retrofit's string conversion, which falls
     * back to toString. For example, an Integer 12 becomes "12", and a Boolean true becomes
     * "true". A null value in the map throws when the request is built.
     */
    @FormUrlEncoded
    @POST("v1/app/play/guessLike")
    Observable<BaseResponse<List<VideoDetailRecommendBack>>> moreLike(@FieldMap Map<String,Object> param);

    /**
     * Uses the same form-map encoding as moreLike and reads a PraiseBack payload.
     * providerVodTotalPraise returns the same PraiseBack type from a single named field, so one
     * result handler can serve both.
     */
    @FormUrlEncoded
    @POST("v1/app/play/totalPraise")
    Observable<BaseResponse<PraiseBack>> totalPraise(@FieldMap Map<String,Object> param);

    /**
     * 热门搜索榜
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/rank/hotSearchRank")
    Observable<BaseResponse<ListBack<VideoBack>>> hotSearchRank(@Body CheckTypePageBean bean);

    /**
     * 新剧榜
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/rank/newDramaRank")
    Observable<BaseResponse<ListBack<VideoBack>>> newDramaRank(@Body CheckTypePageBean bean);

    /**
     * 热搜榜
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/rank/realHotRank")
    Observable<BaseResponse<ListBack<VideoBack>>> realHotRank(@Body CheckTypePageBean bean);

    /**
     * 口碑榜
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/rank/wordMouthRank")
    Observable<BaseResponse<ListBack<VideoBack>>> wordMouthRank(@Body CheckTypePageBean bean);

    /**
     * 短剧榜单
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/rank/dramaListRank")
    Observable<BaseResponse<ListBack<VideoBack>>> dramaListRank(@Body CheckTypePageBean bean);

    /**
     * 筛选类型
     */
    @POST("v1/app/screen/screenType")
    Observable<BaseResponse<List<CheckTypeBack>>> checkTypeList();

    /**
     * 筛选影片
     * @param bean
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/screen/screenMovie")
    Observable<BaseResponse<ListBack<VideoBack>>> checkList(@Body CheckTypePageBean bean);

    /**
     *收藏接口
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/collectMovie")
    Observable<BaseResponse> collectMovie(@Body CollectRequestBean  bean);

    /**
     *点赞接口
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/praiseMovie")
    Observable<BaseResponse<Boolean>> doPraise(@Body PraiseRequestBean   bean);

    /**
     * 解析播放地址
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/analysUrl")
    Observable<BaseResponse<String>> trueUrl(@Body TrueUrlRequestBean   bean);

    /**
     * 标题搜索
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/search/searchMovie")
    Observable<BaseResponse<ListBack<VideoBack>>> search(@Body BaseSearchBean   bean);

    /**
     *  热榜名称
     */
    @POST("v1/app/search/hotPlay")
    Observable<BaseResponse<List<HotHintBack>>> getHotPlay();

    /**
     *  添加搜索记录
     */
    @POST("v1/app/search/addSearchRecord")
    Observable<BaseResponse<Boolean>> addSearchRecord(@Body SearchRecordBean searchRecordBean);

    /**
     *  成员个人信息
     */
    @GET("v1/app/user/userInfo")
    Observable<BaseResponse<UserInfoBean
            >> getUserInfo();

    /**
     * 游客信息
     * @return
     */
    @GET("v1/app/user/visitorInfo")
    Observable<BaseResponse<VisitorBack>> getVisitorInfo();

    /**
     * 版本检测
     * @return
     */
    @GET("v1/app/version/get")
    Observable<BaseResponse<VersionBack>> getVersion(@QueryMap Map<String,String> param);

    /**
     * 成员权益
     * @param id
     * @return
     */
    @POST("v1/app/vip/get/{id}")
    Observable<BaseResponse> memberInfo(@Path("id") int id);
    /**
     * 迁移游客设备id
     */
    @POST("v1/app/user/migrateVisitorDeviceId")
    Observable<BaseResponse<Boolean>>
    migrateVisitorDeviceId();

    /**
     * 下载文件
     * @return
     */
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Header("Range") String range, @Url String fileUrl);

    /**
     * Posts the shared BasePageBean paging body and gets back a ListBack of BalanceBean. That is
     * the same page wrapper the other list endpoints use, so paging logic can be shared across
     * them.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/withdrawal/page")
    Observable<BaseResponse<ListBack<BalanceBean>>> getWithdrawList(@Body BasePageBean bean);

    /**
     * Takes the same paging body as getWithdrawList but a different path, and its items decode as
     * BalanceDetailBean instead of BalanceBean.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/withdrawal/withdrawalList")
    Observable<BaseResponse<ListBack<BalanceDetailBean>>> getWithdrawOrderList(@Body BasePageBean bean);

    /**
     * 获取提现配置
     * @return
     */
    @POST("v1/app/platform/getWithdrawalConfig")
    Observable<BaseResponse<WithdrawalConfig>> getWithdrawalConfig();
    /**
     * 提现
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/withdrawal/addWithdrawal")
    Observable<BaseResponse<Boolean>> addWithdrawal(@Body TXBean berBean);

    /**
     * Items decode as InviteDetailBean, the same type returned by fundPage and fundInvitatePage,
     * so all three pages can feed one list model.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/fundDetails/inviteList")
    Observable<BaseResponse<ListBack<InviteDetailBean>>> getInviteList(@Body BasePageBean bean);

    /**
     * Posts a BindBean as JSON. The Boolean payload is decoded from the data field of BaseResponse
     * and may be null if the server omits it.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/withdrawal/bindUser")
    Observable<BaseResponse<Boolean>> bindUser(@Body BindBean berBean);

    /**
     * 任务配置
     * @return
     */
    @POST("v1/app/ad/getByConfigId")
    Observable<BaseResponse<ArrayList<TaskConfigBean>>> getTaskBaseConfig();

    /**
     *  记录观看广告
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/ad/collectUserAd")
    Observable<BaseResponse<String>> watchAd(@Body WatchAdRequestBean bean);
    /**
     * 广告任务id
     * @return
     */
    @POST("v1/app/ad/getByConfigGomore")
    Observable<BaseResponse<TaskIdsBack>> getTaskId();

    /**
     * 获取图片广告
     * @return
     */
    @POST("v1/app/ad/getPhotoAds")
    Observable<BaseResponse<TaskIdsBack>> getPhotoAds();
    /**
     * 添加图片广告观看记录
     * @return
     */
    @FormUrlEncoded
    @POST("v1/app/ad/addPhotoAds")
    Observable<BaseResponse> addAdsWatch(@FieldMap Map<String, Object> params);



    /**
     * 福利列表
     * @return
     */
    @POST("v1/app/welfare/list")
    Observable<BaseResponse<ArrayList<WelfareBean>>> getWelfareList();
    /**
     * 添加分享
     * @return
     */
    @FormUrlEncoded
    @POST("v1/app/welfare/addShare")
    Observable<BaseResponse> addShare(@FieldMap Map<String,Object> requestBody);

    /**
     * 锁定中的订单
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/vip/lockOrderPage")
    Observable<BaseResponse<ListBack<ChargeListBack>>> lockOrderPage(@Body BasePageBean requestBean);
    /**
     * 开通VIP
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/vip/activateVip")
    Observable<BaseResponse<String>> vipOpen(@Body OpenVipBean  requestBean);

    /**
     * VIP列表
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/vip/page")
    Observable<BaseResponse<ListBack<VipListBack>>> vipPage(@Body BasePageBean requestBean);

    /**
     * 每日签到
     * @return
     */
    @POST("v1/app/welfare/sign")
    Observable<BaseResponse> finishWelfareSign();

    /**
     * 签到
     * @return
     */
    @POST("v1/app/welfare/sign")
    Observable<BaseResponse<String>> sign();

    /**
     * 新用户福利
     * @return
     */
    @POST("v1/app/welfare/newUser")
    Observable<BaseResponse> finishWelfareNewUser();

    /**
     * 新用户七日福利
     * @return
     */
    @POST("v1/app/welfare/newUserSeven")
    Observable<BaseResponse> finishWelfareNewUserSeven();

    /**
     * 签到吃金币
     * @return
     */
    @POST("v1/app/welfare/signEat")
    Observable<BaseResponse<Boolean>> finishWelfareSignEat();
    /**
     * 补签吃金币
     * @return
     */
    @FormUrlEncoded
    @POST("v1/app/welfare/repairSignEat")
    Observable<BaseResponse<Boolean>> finishWelfareRepairSignEat(@FieldMap Map<String,String> map);



    /**
     * 补签
     * @return
     */
    @FormUrlEncoded
    @POST("v1/app/welfare/repairSign")
    Observable<BaseResponse> finishWelfareRepairSign(@FieldMap Map<String,String> map);
    /**
     * 打开宝箱
     * @return
     */
    @POST("v1/app/welfare/treasureOpen")
    Observable<BaseResponse<Integer>> finishWelfareTreasureOpen();
    /**
     * 宝箱时间
     * @return
     */
    @POST("v1/app/welfare/treasureDuration")
    Observable<BaseResponse<Integer>> finishWelfareTreasureDuration();
    /**
     * 宝箱时间
     * @return
     */
    @POST("v1/app/welfare/treasureDuration")
    Observable<BaseResponse<Long>> getBoxTime();
    /**
     * 打开宝箱
     * @return
     */
    @POST("v1/app/welfare/treasureOpen")
    Observable<BaseResponse<Integer>> openBox();
    /**
     * 签到详情
     * @return
     */
    @POST("v1/app/welfare/signDetails")
    Observable<BaseResponse<List<SignListBack>>> signDetails();
    /**
     * 看广告获取
     * @return
     */
    @POST("v1/app/welfare/watchAd")
    Observable<BaseResponse<Integer>> finishWelfareWatchAd(@Body FinishWatchAdBean map);

    /**
     * 页面配置
     * @return
     */
    @POST("v1/app/interface/page")
    Observable<BaseResponse<ArrayList<PageConfigBean>>> getPageConfig();
    /**
     * 观看短剧领金币
     * @return
     */
    @POST("v1/app/welfare/watchShortCoin")
    Observable<BaseResponse<WelfareBean>> getWatchShortCoin();
    /**
     * 观看小说领金币
     * @return
     */
    @POST("v1/app/welfare/watchNovelCoin")
    Observable<BaseResponse<WelfareBean>> getWatchNovelCoin();


    /**
     * 追热门短剧
     * @return
     */
    @POST("v1/app/welfare/hotShort")
    Observable<BaseResponse<WelfareBean>> getHotShort();
    /**
     * 观看漫画
     * @return
     */
    @POST("v1/app/welfare/watchComicCoin")
    Observable<BaseResponse<WelfareBean>> getWatchComicCoin();
    /**
     * 信息流
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/flow/flowList")
    Observable<BaseResponse<ListBack<VideoBack>>> flowList(@Body BasePageBean bean);
    /**
     * 观看时长
     * @return
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/welfare/watch")
    Observable<BaseResponse> addWatchTime(@Body WatchRecordRequestBean bean);

    /**
     * 搜索提示
     * @return
     */
    @FormUrlEncoded
    @POST("v1/app/search/tipSearch")
    Observable<BaseResponse<List<SearchTipsBack>>>
    searchTips(@FieldMap Map<String, Object> parameter);

    /**
     * 领取奖励
     * @return
     */
    @POST("v1/app/welfare/receiveRewards")
    Observable<BaseResponse<String>> getChallengeReward();
    /**
     * An empty-body POST whose PlatFormBack payload is decoded from BaseResponse. Like the other
     * parameterless config calls, it depends only on the headers the client adds.
     */
    @POST("v1/app/platform/getPlatform")
    Observable<BaseResponse<PlatFormBack>> getPlatform();
    /**
     * 关于我们详情
     * @return
     */
    @POST("v1/app/essay/list")
    Observable<BaseResponse<ArrayList<ProtocolBack>>> getEssayList();

    /**
     * Pages through InviteDetailBean records under fundDetails using the shared BasePageBean body
     * and ListBack wrapper.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/fundDetails/fundPage")
    Observable<BaseResponse<ListBack<InviteDetailBean>>> fundPage(@Body BasePageBean pageBean);

    /**
     * Takes the same body and yields the same item type as fundPage, and differs only in path.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/fundDetails/fundInvitatePage")
    Observable<BaseResponse<ListBack<InviteDetailBean>>> fundInvitatePage(@Body BasePageBean pageBean);
    /**
     * An empty-body POST returning a single TeamStatisticBean summary instead of a page.
     */
    @POST("v1/app/fundDetails/statisticTotal")
    Observable<BaseResponse<TeamStatisticBean>> getStatisticTotal();
    /**
     * An empty-body POST returning a single InvitateTotalBean summary instead of a page.
     */
    @POST("v1/app/fundDetails/fundInvitateTotal")
    Observable<BaseResponse<InvitateTotalBean>> getFundInvitateTotal();


    /**
     * 剧情简介
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/movieDesc")
    Observable<BaseResponse<VideoIntroduceBack>> movieDesc(@Body IntroduceBodyBean bean);

    /**
     * 解析
     */
    @GET("v1/app/play/analysisMovieUrl")
    Observable<BaseResponse<String>> analysisMovieUrl(@Query("playerUrl") String url, @Query("playerId") int playerId);
    /**
     * 详细
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/movieDetails")
    Observable<BaseResponse<VideoDetailBack>> videoDetail(@Body DetailBodyBean bean);

    /**
     * 播放源
     */
    @FormUrlEncoded
    @POST("v1/app/moviePlayer/getByMoiveId")
    Observable<BaseResponse<List<SourceBack>>> getSource(@FieldMap Map<String,Integer> param);

    /**
     * 单集订阅
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/buyEpisode")
    Observable<BaseResponse<String>> buyEpisode(@Body BuyBodyBean bean);

    /**
     * 开关配置
     */
    @POST("v1/app/platform/getSwitchConfig")
    Observable<BaseResponse<SwitchConfig>> getSwitchConfig();

    /**
     * Posts a ProviderVodHistoryRequestBean as JSON and reads back a Boolean. It uses the
     * providerVod path prefix, not the plain play/historyMovie path that commitHistotyMovie calls.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/providerVod/historyMovie")
    Observable<BaseResponse<Boolean>> providerVodHistory(@Body ProviderVodHistoryRequestBean bean);
    /**
     * Collect and praise share the ProviderVodInteractionRequestBean body type and the Boolean
     * result. The two requests differ only in their path.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/providerVod/collectMovie")
    Observable<BaseResponse<Boolean>> providerVodCollect(@Body ProviderVodInteractionRequestBean bean);
    /**
     * Takes the same body type as providerVodCollect and is sent to the praise path under the same
     * providerVod prefix.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/play/providerVod/praiseMovie")
    Observable<BaseResponse<Boolean>> providerVodPraise(@Body ProviderVodInteractionRequestBean bean);

    @FormUrlEncoded
    @POST("v1/app/play/providerVod/totalPraise")
    Observable<BaseResponse<PraiseBack>> providerVodTotalPraise(@Field("providerBookId") String id);

    /**
     * Pages through provider video items with the shared BasePageBean body. Items decode as
     * VideoBack, the same type as the other video lists.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/flow/provider/vod/list")
    Observable<BaseResponse<ListBack<VideoBack>>> providerVodList(@Body BasePageBean bean);

    /**
     * Reuses BaseSearchBean, the body sent by search. Results come back in the same ListBack of
     * VideoBack shape, so one result adapter can display both.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/search/provider/vod/search")
    Observable<BaseResponse<ListBack<VideoBack>>> providerVodSearch(@Body BaseSearchBean bean);

    @GET("v1/app/flow/provider/vod/detail")
    Observable<BaseResponse<VideoBack>> providerVodDetail(@Query("bookId") String id);

    /**
     * A GET keyed by bookId. It reads a RedfruitEpisodesBack payload, which plays no part in the
     * request of any other method in this interface.
     */
    @GET("v1/app/flow/hongguo/episodes")
    Observable<BaseResponse<RedfruitEpisodesBack>> redfruitEpisodes(@Query("bookId") String id);

    /**
     * A GET keyed by bookId returning RedfruitPlayBack. redfruitParse returns the same type, so
     * one play-data handler can accept either result.
     */
    @GET("v1/app/flow/hongguo/play")
    Observable<BaseResponse<RedfruitPlayBack>> redfruitPlay(@Query("bookId") String id);
    /**
     * Unlike redfruitPlay, this call is keyed by the videoId query parameter instead of bookId,
     * and it returns the same RedfruitPlayBack type.
     */
    @GET("v1/app/flow/hongguo/parse")
    Observable<BaseResponse<RedfruitPlayBack>> redfruitParse(@Query("videoId") String id);

    /**
     * A GET that combines the "recommend" header, dropped when null, with query pairs from the
     * map. A null key or value in the map makes Retrofit throw before the request is sent. The
     * String payload is decoded as plain text.
     */
    @GET("auth/wxlogin")
    Observable<BaseResponse<String>> wxLogin(@Header("recommend") String recommend, @QueryMap Map<String,String> param);

    /**
     * Pages with the shared BasePageBean body and returns VideoBack items under the flow/hongguo
     * prefix.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/flow/hongguo/todayNew")
    Observable<BaseResponse<ListBack<VideoBack>>>
    redfruitTodayNew(@Body BasePageBean bean);

    /**
     * Takes CheckTypePageBean, the filter-and-paging body used by the other rank endpoints, so
     * callers can build its request like theirs. It returns the same ListBack of VideoBack.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("v1/app/rank/hongguo")
    Observable<BaseResponse<ListBack<VideoBack>>>
    redfruitRank(@Body CheckTypePageBean bean);

}
