/*
 * Builds the Retrofit instances through which the API client interfaces become callable services.
 * Both use one server address: createService uses the api/ prefix and an OkHttp client that
 * attaches a freshly fetched user token, while createServiceWithoutToken uses the bare root with
 * default OkHttp and Gson settings. Static fields initialize in textual order, so the address
 * strings, Gson and client are ready before the Retrofit instances that use them.
 */
package com.brarolor.stox.api;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

  private static final String BASE_URL;

  // The server's root address, over HTTPS since the ID token goes with every request; the system
  // property "stox.server" points it elsewhere
  private static final String SERVER = System.getProperty("stox.server", "https://203.0.113.10:3000/");

  static {
    // Must stay below SERVER's declaration, because Java forbids reading a static field by simple
    // name before it is declared.
    BASE_URL = SERVER + "api/";
  }

  private static final String BASE_URL_WITHOUT_AUTH = SERVER;

  /**
   * Only the token-carrying instance parses dates with this millisecond format with no zone; the
   * other instance uses Gson defaults.
   */
  private static Gson gson = new GsonBuilder()
          .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();

  // Adds the Firebase ID token of the signed-in user to every request
  private static OkHttpClient client = new OkHttpClient.Builder()
          .addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
              Request original = chain.request();
              String idToken = null;
              try {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser == null) {
                  throw new Exception("User is not logged in.");
                }

                // Forcing a refresh fetches a new token on every request; Tasks.await blocks the
                // calling thread and throws if it is called on the main thread.
                GetTokenResult result = Tasks.await(currentUser.getIdToken(true));
                idToken = result.getToken();
                if (idToken == null) {
                  throw new Exception("idToken is null");
                }

                Request request = original.newBuilder()
                        .addHeader("x-access-token", idToken)
                        .build();

                return chain.proceed(request);
              } catch (Exception e) {
                // Every failure, including one from chain.proceed, becomes a plain IOException
                // carrying only the message, so callers see it as an ordinary network failure.
                throw new IOException(e.getMessage());
              }
            }
          })
          .build();

  public static Retrofit retrofit = new Retrofit.Builder()
          .client(client)
          .baseUrl(BASE_URL)
          .addConverterFactory(GsonConverterFactory.create(gson))
          .build();

  private static Retrofit retrofitWithoutToken = new Retrofit.Builder()
          .baseUrl(BASE_URL_WITHOUT_AUTH)
          .addConverterFactory(GsonConverterFactory.create())
          .build();

  public static <S> S createService(Class<S> serviceClass) {
    // Each call builds a new proxy from the shared Retrofit instance, so a service may be created
    // per request.
    return retrofit.create(serviceClass);
  }

  public static <S> S createServiceWithoutToken(Class<S> serviceClass) {
    return retrofitWithoutToken.create(serviceClass);
  }

}
