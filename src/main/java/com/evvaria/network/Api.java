/*
 * Declares the server's HTTP API as a Retrofit service interface and hands out one cached proxy
 * per interface. Each method in Common maps to a request on index.php with controller=api plus a
 * flag naming the action, and its arguments become query parameters. login is the only form post:
 * the password goes in the form body while the username stays in the query. downloadFile takes a
 * full URL instead of a fixed path. createService builds a proxy through the app-wide Retrofit
 * instance the first time an interface is asked for, and returns that same proxy on every later
 * call from any thread.
 */
package com.evvaria.network;

import com.evvaria.domain.SearchResult;
import com.evvaria.domain.response.ResponseDate;
import com.evvaria.domain.response.ResponseDocuments;
import com.evvaria.domain.response.ResponseMenu;
import com.evvaria.domain.response.ResponseMessages;
import com.evvaria.domain.response.ResponsePresentation;
import com.evvaria.domain.response.ResponseSympoList;
import com.evvaria.domain.response.ResponseUser;
import com.evvaria.domain.response.ResponseVota;
import com.evvaria.domain.response.ServerResponse;
import com.evvaria.system.AppContext;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public final class Api {

    /**
     * Each method only returns a Retrofit Call, so nothing is sent until the caller runs execute
     * or enqueue on it.
     */
    public interface Common {

        /**
         * Получить события
         *
         * @return события
         */
        @GET("index.php?controller=api&getSimpo=1")
        Call<ResponseDate> getDates();

        /**
         * Получить документы
         *
         * @return документы
         */
        @GET("index.php?controller=api&getDoc=1")
        Call<ResponseDocuments> getDocuments();

        /**
         * Получить список меню
         *
         * @return меню
         */
        @GET("index.php?controller=api&getMenu=1")
        Call<ResponseMenu> getMenu();

        /**
         * Получение сообщений
         *
         * @param lastId идентификатор последнего полученного сообщения
         * @return сообщения
         */
        @GET("index.php?controller=api&getMessages=1")
        Call<ResponseMessages> getMessages(@Query("lastid") int lastId);

        /**
         * Получить спикеров
         *
         * @return спикеоры/участники
         */
        @GET("index.php?controller=api&getSpeakerSearch=1")
        Call<SearchResult[]> getSearchResults();

        /**
         * Получить список
         *
         * @return список
         */
        @GET("index.php?controller=api&getSimpoDate=1")
        Call<ResponseSympoList> getSimpoList(@Query("dataman") String date);

        /**
         * Загрузка ссылки на файл
         *
         * @param file ссылка на файл
         * @return тело ответа
         */
        @GET
        Call<ResponseBody> downloadFile(@Url String file);

        /**
         * Получить список
         *
         * @return список
         */
        @GET("index.php?controller=api&getPres=1")
        Call<ResponsePresentation> getPresentationList(@Query("sympoId") int symposiumId);

        /**
         * User login
         *
         * @return user
         */
        @FormUrlEncoded
        @POST("index.php?controller=api&getAppUser=1")
        Call<ResponseUser> login(@Query("username") String username, @Field("password") String password);

        /**
         * Set comment
         *
         * @return server response
         */
        @GET("index.php?controller=api&setRatingComment=1")
        Call<ServerResponse> setComment(@Query("presid") int presentationId, @Query("comment") String comment);

        /**
         * Set rating
         *
         * @return server response
         */
        @GET("index.php?controller=api&setRating=1")
        Call<ServerResponse> setRating(@Query("presid") int presentationId, @Query("rating") int rating);

        /**
         * Send question
         *
         * @return server response
         */
        @GET("index.php?controller=api&setQa=1")
        Call<ServerResponse> sendQuestion(@Query("sympoId") int symposiumId, @Query("message") String message);

        /**
         * Get vota
         *
         * @return vota
         */
        @GET("index.php?controller=api&getVotingApi=1")
        Call<ResponseVota> getVota(@Query("sympoId") int sympoId);

        /**
         * Send vota
         *
         * @return server response
         */
        @GET("index.php?controller=api&setVoting=1")
        Call<ServerResponse> sendVota(@Query("sympoId") int sympoId, @Query("roomId") int roomId, @Query("answerId") int answerId, @Query("vote") String vote);

    }

    /**
     * Maps a service interface class to the Retrofit proxy created for it. It is a concurrent map
     * because createService can be called from several threads.
     */
    private static final ConcurrentHashMap<Class, Object> sServices = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <S> S createService(Class<S> serviceClass) {
        // Two threads can both pass this check and both create a proxy. putIfAbsent keeps only the
        // first one stored, so every caller still gets the same instance and the extra proxy is
        // dropped.
        if (!sServices.containsKey(serviceClass)) {
            sServices.putIfAbsent(serviceClass, AppContext.getRetrofit().create(serviceClass));
        }
        // The unchecked cast holds because the stored value was created by Retrofit from this same
        // serviceClass.
        return (S) sServices.get(serviceClass);
    }

}
