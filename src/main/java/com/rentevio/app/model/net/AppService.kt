/*
 * Declares the backend endpoints as Retrofit methods used through AppApi. Almost every call is a
 * suspend function returning the RespData envelope, so callers check its code before reading data.
 * Paths have no leading slash, so Retrofit appends them to the base URL's own path rather than to
 * the host root. The v3 group returns raw JsonObject payloads and sends an x-widget-platform
 * header that defaults to "10".
 */
package com.rentevio.app.model.net

import com.google.gson.JsonObject
import com.rentevio.app.AppInfo
import com.rentevio.app.UserInfo
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.container.dashboard.DashboardBrickItem
import com.rentevio.app.brick.container.dashboard.DashboardDetail
import com.rentevio.app.brick.container.dashboard.DashboardItem
import com.rentevio.app.model.Menu
import com.rentevio.app.model.TopicDetail
import com.rentevio.app.model.TopicItem
import com.rentevio.app.model.VipSaleInfo
import com.tencent.mm.opensdk.modelpay.PayReq

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AppService {
  // BMW接口

  @GET("api/base/appUpdate")
  suspend fun appUpdate(@Query("app") app: String, @Query("version") version: Int): RespData<AppInfo>

  @GET("api/coreData/v2/search")
  suspend fun search(@Query("keyword") keyword: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): RespData<List<BrickInfo>>

  @GET("api/coreData/v2/menu")
  suspend fun menu(): RespData<List<Menu>>

  @GET("api/coreData/brick")
  suspend fun brick(@Query("id") id: Long): RespData<com.rentevio.app.model.Brick>

  @GET("api/coreData/v2/bricks")
  suspend fun bricksMore(@Query("type") type: String, @Query("tag") tag: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): RespData<List<BrickInfo>>

  @GET("api/coreData/faxian")
  suspend fun faxian(): RespData<List<com.rentevio.app.model.Faxian>>

  @GET("api/coreData/v2/topics")
  suspend fun topicItem(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): RespData<List<TopicItem>>

  @GET("api/coreData/v2/activity/detail")
  suspend fun topicDetail(@Query("aid") aid: Long, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): RespData<TopicDetail>

  @GET("api/coreData/dashboard/list")
  suspend fun dashboardList(): RespData<List<DashboardItem>>

  /**
   * The caller builds the RequestBody, choosing its media type and encoding; the Void type
   * argument means no data payload is expected back.
   */
  @POST("api/coreData/dashboard/update")
  suspend fun dashboardUpdate(@Body body: RequestBody): RespData<Void>

  @GET("api/coreData/dashboard/v2/detail")
  suspend fun dashboardDetail(@Query("id") id: Long, @Query("updateTime") updateTime: Long): RespData<DashboardDetail>

  /**
   * getItem and brickDel address a dashboard item by its string pid, while brickAdd takes the
   * dashboard id plus a numeric brickId.
   */
  @GET("api/coreData/dashboard/v2/getItem")
  suspend fun getItem(@Query("pid") pid: String): RespData<DashboardBrickItem>

  @GET("api/coreData/dashboard/v2/addItem")
  suspend fun brickAdd(@Query("id") id: Long, @Query("brickId") brickId: Long): RespData<DashboardBrickItem>

  /**
   * The star projection leaves data untyped, so only code and msg are meaningful to callers;
   * delUser, feedback, config and jihuoma work the same way.
   */
  @GET("api/coreData/dashboard/delItem")
  suspend fun brickDel(@Query("id") id: Long, @Query("pid") pid: String): RespData<*>

  @GET("api/coreData/user/login/wx")
  suspend fun loginWx(@Query("code") code: String): RespData<UserInfo>

  @GET("api/coreData/user/login/phone")
  suspend fun loginPhone(@Query("phone") phone: String, @Query("code") code: String): RespData<UserInfo>

  @POST("api/coreData/user/userInfo")
  suspend fun userInfo(): RespData<UserInfo>

  @GET("api/coreData/user/del")
  suspend fun delUser(): RespData<*>

  /**
   * Unlike the others, this returns a Call that the caller must execute or enqueue itself, which
   * allows a synchronous refresh outside a coroutine; the token goes in the x-refresh-token
   * header.
   */
  @POST("api/coreData/user/refreshToken")
  fun refreshToken(@Header("x-refresh-token") refreshToken: String): Call<RespData<UserInfo>>

  /**
   * Query keys differ from the parameter names: uid is sent as bid and ext is sent as uid, so pass
   * values according to the key.
   */
  @GET("api/coreData/feedback")
  suspend fun feedback(@Query("txt") content: String, @Query("bid") uid: Long, @Query("uid") ext: String): RespData<*>

  @POST("api/coreData/e")
  suspend fun event(@Body body: RequestBody): RespData<String>

  /**
   * key fills one path segment, and Retrofit URL-encodes it by default, so a key like a/b is sent
   * as a%2Fb rather than adding a segment.
   */
  @GET("api/config/{key}")
  suspend fun config(@Path("key") key: String): RespData<*>

  @GET("api/coreData/jihuoma")
  suspend fun jihuoma(@Query("code") code: String, @Query("uid") uid: String): RespData<*>

  @GET("api/coreData/pay/vipSaleInfos")
  suspend fun vipSaleInfos(): RespData<List<VipSaleInfo>>

  /**
   * FormUrlEncoded is required for the Field parameters; the reply's data is deserialized directly
   * into the payment SDK's PayReq object.
   */
  @FormUrlEncoded
  @POST("api/coreData/pay/payInfo")
  suspend fun payInfo(@Field("userID") userID: String, @Field("type") type: Int): RespData<PayReq>

  @FormUrlEncoded
  @POST("api/coreData/pay/payResult")
  suspend fun payResult(@Field("prepayId") prepayId: String): RespData<Int>


  // -------- v3 瘦身版 --------

  @GET("api/bmw-widget/v3/list")
  suspend fun v3List(
    @Query("layout") layout: Int?,
    @Header("x-widget-platform") platform: String = "10"
  ): RespData<List<JsonObject>>

  /**
   * @param updateTime 用户本地最新同步点
   */
  @GET("api/bmw-widget/v3/diff")
  suspend fun v3Diff(
    @Query("updateTime") updateTime: Long,
    @Header("x-widget-platform") platform: String = "10"
  ): RespData<List<JsonObject>>

  /**
   * platform can be omitted because Kotlin fills in the default before the proxied call, so the
   * header is still sent.
   */
  @GET("api/bmw-widget/v3/updateTime")
  suspend fun v3UpdateTime(
    @Header("x-widget-platform") platform: String = "10"
  ): RespData<Long>

  @GET("api/bmw-widget/v3/widget")
  suspend fun v3Widget(
    @Query("id") id: Long,
    @Header("x-widget-platform") platform: String = "10"
  ): RespData<JsonObject>

}
