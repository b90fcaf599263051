package app.network;

import app.data.model.*;
import app.data.request.RequestParams;
import java.util.ArrayList;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The backend's calls, one per method the screens use. Each path is the method's name under the base URL;
 * a multipart call sends its JSON as the "data" part beside the file part.
 */
public interface ApiService {

    @POST("login")
    Call<ApiResponse<UserProfile>> login(@Body RequestParams params);

    @POST("forgotPassword")
    Call<ApiResponse> forgotPassword(@Body RequestParams params);

    @Multipart
    @POST("register")
    Call<ApiResponse> register(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @GET("getCategories")
    Call<ApiResponse<ArrayList<UserCategory>>> getCategories();

    @GET("getSections")
    Call<ApiResponse<ArrayList<Section>>> getSections();

    @POST("getTeachers")
    Call<ApiResponse<ArrayList<ClassItem>>> getTeachers(@Body RequestParams params);

    @GET("getTeachers")
    Call<ApiResponse<ArrayList<UserRegistration>>> getTeachers();

    @POST("getClasses")
    Call<ApiResponse<ArrayList<ClassItem>>> getClasses(@Body RequestParams params);

    @GET("getClassItems")
    Call<ApiResponse<ArrayList<ClassItem>>> getClassItems();

    @POST("getSubjects")
    Call<ApiResponse<ArrayList<Subject>>> getSubjects(@Body RequestParams params);

    @Multipart
    @POST("addSubject")
    Call<ApiResponse> addSubject(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @POST("updateSubjectName")
    Call<ApiResponse> updateSubjectName(@Body RequestParams params);

    @Multipart
    @POST("uploadSubjectImage")
    Call<ApiResponse> uploadSubjectImage(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @POST("deleteSubject")
    Call<ApiResponse> deleteSubject(@Body RequestParams params);

    @POST("getTopics")
    Call<ApiResponse<ArrayList<Topic>>> getTopics(@Body RequestParams params);

    @POST("addTopic")
    Call<ApiResponse> addTopic(@Body RequestParams params);

    @POST("updateTopic")
    Call<ApiResponse> updateTopic(@Body RequestParams params);

    @POST("deleteTopic")
    Call<ApiResponse> deleteTopic(@Body RequestParams params);

    @GET("getDocumentTypes")
    Call<ApiResponse<ArrayList<DocType>>> getDocumentTypes();

    @POST("getDocuments")
    Call<ApiResponse<ArrayList<DocumentInfo>>> getDocuments(@Body RequestParams params);

    @Multipart
    @POST("addDocument")
    Call<ApiResponse> addDocument(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @Multipart
    @POST("uploadDocument")
    Call<ApiResponse> uploadDocument(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @POST("updateDocumentName")
    Call<ApiResponse> updateDocumentName(@Body RequestParams params);

    @POST("updateDocumentLink")
    Call<ApiResponse> updateDocumentLink(@Body RequestParams params);

    @POST("deleteDocument")
    Call<ApiResponse> deleteDocument(@Body RequestParams params);

    @POST("updateApprovalStatus")
    Call<ApiResponse> updateApprovalStatus(@Body RequestParams params);

    @GET("getApprovalList")
    Call<ApiResponse<ArrayList<UserInfo>>> getApprovalList();

    @POST("getNotifications")
    Call<ApiResponse<ArrayList<DocumentDetails>>> getNotifications(@Body RequestParams params);

    @POST("getTeacherNotifications")
    Call<ApiResponse<ArrayList<DocumentDetails>>> getTeacherNotifications(@Body RequestParams params);

    @POST("getMessages")
    Call<ApiResponse<ArrayList<Message>>> getMessages(@Body RequestParams params);

    @POST("sendMessage")
    Call<ApiResponse> sendMessage(@Body RequestParams params);

    @POST("getReceivedMessages")
    Call<ApiResponse<ArrayList<UserSummary>>> getReceivedMessages(@Body RequestParams params);

    @GET("getCourses")
    Call<ApiResponse<ArrayList<CourseInfo>>> getCourses();

    @POST("addCourse")
    Call<ApiResponse> addCourse(@Body RequestParams params);

    @POST("addSection")
    Call<ApiResponse> addSection(@Body RequestParams params);

    @GET("getBanners")
    Call<ApiResponse<ArrayList<ImageInfo>>> getBanners();

    @GET("getSliders")
    Call<ApiResponse<ArrayList<ImageInfo>>> getSliders();

    @Multipart
    @POST("uploadSlider")
    Call<ApiResponse> uploadSlider(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @GET("getBlog")
    Call<ApiResponse<BlogPost>> getBlog();

    @Multipart
    @POST("uploadBlog")
    Call<ApiResponse> uploadBlog(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @POST("updateUserName")
    Call<ApiResponse> updateUserName(@Body RequestParams params);

    @POST("updateMobileNumber")
    Call<ApiResponse> updateMobileNumber(@Body RequestParams params);

    @POST("updatePassword")
    Call<ApiResponse> updatePassword(@Body RequestParams params);

    @POST("updateSection")
    Call<ApiResponse<Section>> updateSection(@Body RequestParams params);

    @Multipart
    @POST("uploadProfileImage")
    Call<ApiResponse> uploadProfileImage(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    @POST("getStudentsByTeacher")
    Call<ApiResponse<ArrayList<UserRegistration>>> getStudentsByTeacher(@Body RequestParams params);

    @POST("updateStatus")
    Call<ApiResponse> updateStatus(@Body RequestParams params);

}
