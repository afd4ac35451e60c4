/*
 * Keeps one shared catalog of AR effect materials and sends fetch, download and downloaded-state
 * queries to one of two backends, chosen by the module string that KMCAuthManager reports. For the
 * SenseTime module the work goes through SenseArMaterialService, and fetched SenseArMaterial
 * objects are cached by id so later calls can map a KMCArMaterial back to them. For the Faceunity
 * module a JSON list is fetched over HTTPS, each file is fetched with KMCDownloader, and the local
 * path and downloaded flag are kept in MaterialEntry records. fetchMaterials has to succeed before
 * downloadMaterial or isMaterialDownloaded can find a material, because both look it up in those
 * maps. Only the most recently passed fetch and download listeners are held, so results from
 * earlier calls still in flight reach the newest listener.
 */
package com.ksyun.media.kmcfilter;

import android.content.Context;

import com.ksyun.media.kmcfilter.STFilter.Loader;
import com.ksyun.media.streamer.util.https.HttpResponseListener;
import com.ksyun.media.streamer.util.https.KsyHttpConnection;
import com.ksyun.media.streamer.util.https.KsyHttpResponse;
import com.sensetime.sensear.SenseArBroadcasterClient;
import com.sensetime.sensear.SenseArClient;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KMCFilterManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile KMCFilterManager instance = null;

    /**
     * Sent to SenseArMaterialService together with the caller's group id when fetching, and also
     * used as the broadcaster id and in its name in configureBroadcaster.
     */
    public static String senseTimeGroupId = "ST201601";

    /**
     * SenseTime materials keyed by id, filled only by fetchMaterials; the first object stored for
     * an id is kept on later fetches.
     */
    private Map senseArMaterials = new HashMap();
    /**
     * Faceunity MaterialEntry records keyed by id; an entry keeps its downloaded flag and local
     * path across refetches because existing ids are not replaced.
     */
    private Map faceunityMaterials = new HashMap();
    private final static String TAG = "KMCFilterManager";
    /**
     * Replaced by every fetchMaterials call that passes authorization; callbacks read this field
     * when they fire, not the listener their call was started with.
     */
    private FetchMaterialListener fetchListener = null;
    private DownloadMaterialListener downloadListener = null;

    public static KMCFilterManager getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from building two instances.
        if(instance == null) {
            synchronized (KMCFilterManager.class){
                if(instance == null)
                    instance = new KMCFilterManager();
            }
        }

        return instance;
    }

    /**
     * Returns null for ids not yet seen by a SenseTime fetch, so a material that came from a
     * Faceunity list never matches here.
     */
    public SenseArMaterial getSenseArMaterial(KMCArMaterial kmcArMaterial) {
        if(senseArMaterials.containsKey(kmcArMaterial.id)) {
            return (SenseArMaterial) senseArMaterials.get(kmcArMaterial.id);
        }
        return null;
    }

    /**
     * Null both for unknown ids and for known ones whose download has not yet succeeded.
     */
    public String getDownloadedMaterialPath(KMCArMaterial kmcArMaterial) {
        if (faceunityMaterials.containsKey(kmcArMaterial.id)) {
            if (((MaterialEntry)faceunityMaterials.get(kmcArMaterial.id)).downloaded) {
                return ((MaterialEntry)faceunityMaterials.get(kmcArMaterial.id)).localPath;
            }
        }
        return null;
    }

    public void downloadMaterial(final Context context, final KMCArMaterial material, DownloadMaterialListener listener) {
        // Unauthorized calls fail at once through the given listener, with the auth state as the
        // code, and the stored listener is left unchanged.
        if (!KMCAuthManager.getInstance().isAuthorized()) {
            listener.onFailure(material, KMCAuthManager.getInstance().getAuthState(), "not authorized");
            return;
        }

        String senseTimeString = "SenseTime";
        String faceunityString = "Faceunity";
        String authModule = KMCAuthManager.getInstance().getAuthModule();
        // Stored before branching, so any download still running from an earlier call now reports
        // to this listener.
        downloadListener = listener;
        // With a module other than these two, nothing is started and no callback fires.
        if (authModule.equals(senseTimeString)) {
            SenseArMaterial senseArMaterial = getSenseArMaterial(material);
            // A material that no SenseTime fetch has returned gets no download and no callback.
            if (senseArMaterial != null) {
                SenseArMaterialService.shareInstance().downloadMaterial(context, senseArMaterial, new SenseArMaterialService.DownloadMaterialListener() {
                    @Override
                    public void onSuccess(SenseArMaterial senseArMaterial) {
                        if (downloadListener != null) {
                            // Each callback wraps the service's material in a new KMCArMaterial
                            // rather than passing back the caller's object.
                            downloadListener.onSuccess(new KMCArMaterial(senseArMaterial));
                        }
                    }
                    @Override
                    public void onProgress(SenseArMaterial senseArMaterial, float progress, int size) {
                        if (downloadListener != null) {
                            downloadListener.onProgress(new KMCArMaterial(senseArMaterial), progress, size);
                        }
                    }
                    @Override
                    public void onFailure(SenseArMaterial senseArMaterial, int errorCode, String message) {
                        if (downloadListener != null) {
                            downloadListener.onFailure(new KMCArMaterial(senseArMaterial), errorCode, message);
                        }
                    }
                });
            }
        } else if (authModule.equals(faceunityString)){
            // Ids must come from an earlier Faceunity fetch; any other id fails with 3002.
            if (faceunityMaterials.containsKey(material.id)) {
                KMCDownloader downloader = new KMCDownloader(context);
                downloader.setConnectTimeout(5000);
                downloader.setTimeout(5000);
                // The URL comes from the stored entry, not from the passed material, so it is the
                // one read at fetch time.
                downloader.download(((MaterialEntry)faceunityMaterials.get(material.id)).material.materialURL, new KMCDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        ((MaterialEntry)faceunityMaterials.get(material.id)).localPath = filePath;
                        ((MaterialEntry)faceunityMaterials.get(material.id)).downloaded = true;

                        // Path and flag are set above before the listener runs, so
                        // getDownloadedMaterialPath and isMaterialDownloaded already report the
                        // file inside onSuccess.
                        if (downloadListener != null) {
                            downloadListener.onSuccess(material);
                        }
                    }

                    @Override
                    public void onProgress(float progress, int size) {
                        if (downloadListener != null) {
                            downloadListener.onProgress(material, progress, size);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (downloadListener != null) {
                            // The downloader's own error code is dropped; callers always see 3001
                            // here, with the downloader's message.
                            downloadListener.onFailure(material, 3001, message);
                        }
                    }
                });
            } else {
                if (downloadListener != null) {
                    downloadListener.onFailure(material, 3002, "not in material list");
                }
            }
        }
    }

    // Registers a demo broadcaster client with the SenseAR material service
    private void configureBroadcaster() {
        SenseArBroadcasterClient broadcaster = new SenseArBroadcasterClient();
        if (broadcaster != null) {
            broadcaster.id = senseTimeGroupId;
            broadcaster.birthday = "19920320";
            broadcaster.name = "ST_Broadcaster_" + senseTimeGroupId;
            broadcaster.gender = "女";
            broadcaster.area = "北京市/海淀区";
            broadcaster.followCount = 12000;
            broadcaster.fansCount = 12000;
            broadcaster.audienceCount = 14000;
            broadcaster.currentFansCount = 2000;
            broadcaster.type = "娱乐";
            broadcaster.telephone = "13800000000";
            broadcaster.email = "broadcaster@mail.example";
            broadcaster.latitude = 39.977814f;
            broadcaster.longitude = 116.317184f;
            broadcaster.postcode = "067306";
            // Marked as broadcasting before it is registered with the service as a Broadcaster
            // client.
            broadcaster.broadcastStart();
            SenseArMaterialService.shareInstance().configureClientWithType(SenseArClient.Type.Broadcaster, broadcaster);
        }
    }

    public void fetchMaterials(final Context context, final String groupID, FetchMaterialListener listener) {
        // Unauthorized calls fail at once with the auth state as the code, and the stored fetch
        // listener is left unchanged.
        if (!KMCAuthManager.getInstance().isAuthorized()) {
            listener.onFailure(KMCAuthManager.getInstance().getAuthState(), "not authorized");
            return;
        }

        String senseTimeString = "SenseTime";
        String faceunityString = "Faceunity";
        String authModule = KMCAuthManager.getInstance().getAuthModule();
        fetchListener = listener;
        if (authModule.equals(senseTimeString)) {
            // With a module other than these two, no request is made and no callback fires.
            SenseArMaterialService.shareInstance().fetchMaterialsFromGroupId(senseTimeGroupId, groupID, new SenseArMaterialService.FetchMaterialListener() {
                @Override
                public void onSuccess(List arList) {
                    List materials = new LinkedList();

                    for (int i = 0; i < arList.size(); i++) {
                        SenseArMaterial senseArMaterial = (SenseArMaterial) arList.get(i);
                        // Only the first object per id is cached, but the returned list holds a
                        // wrapper for every item, duplicates included.
                        if (!senseArMaterials.containsKey(senseArMaterial.id)) {
                            senseArMaterials.put(senseArMaterial.id, senseArMaterial);
                        }

                        materials.add(new KMCArMaterial(senseArMaterial));
                    }
                    // On each successful fetch the broadcaster is registered again and the
                    // material cache is capped at 100*1024*1024 = 104857600 bytes, both before the
                    // listener is told.
                    configureBroadcaster();
                    SenseArMaterialService.shareInstance().setMaterialCacheSize(context, 100*1024*1024);
                    if (fetchListener != null) {
                        fetchListener.onSuccess(materials);
                    }

                    // The loader runs only after the listener's onSuccess has returned.
                    Loader loader = new Loader(context);
                    if (loader != null) {
                        loader.load();
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (fetchListener != null) {
                        // The service's error code is replaced by 2001; only its message is passed
                        // on.
                        fetchListener.onFailure(2001, message);
                    }
                }
            });
        } else if (authModule.equals(faceunityString)){
            KsyHttpConnection connection = new KsyHttpConnection();
            connection.setConnectTimeout(5000);
            connection.setTimeout(5000);
            connection.setListener(new HttpResponseListener() {
                @Override
                public void onHttpResponse(KsyHttpResponse response) {
                    // Any status other than 200 fails with 2001 without reading the body.
                    if (response.getResponseCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getData());
                            if (jsonObject != null) {
                                // The top-level object must hold an array under the requested
                                // groupID; a missing key throws JSONException and the fetch fails
                                // with 2002.
                                JSONArray jsonArray = jsonObject.getJSONArray(groupID);
                                List materials = new LinkedList();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject materialObject = jsonArray.getJSONObject(i);
                                    KMCArMaterial material = new KMCArMaterial();
                                    MaterialEntry entry = new MaterialEntry();

                                    if (materialObject != null) {
                                        // getString throws when any of these five keys is absent,
                                        // so one incomplete item fails the whole fetch with 2002
                                        // and no list is delivered, though items before it are
                                        // already in the map.
                                        material.id = materialObject.getString("strID");
                                        material.name = materialObject.getString("strName");
                                        material.materialURL = materialObject.getString("strMaterialURL");
                                        material.thumbnailURL = materialObject.getString("strThumbnailURL");
                                        material.instructions = materialObject.getString("strInstructions");

                                        entry.material = material;
                                        entry.downloaded = false;
                                        // An id already present keeps its old entry, including its
                                        // downloaded flag and path; the new material object still
                                        // goes into the returned list.
                                        if (!faceunityMaterials.containsKey(material.id)) {
                                            faceunityMaterials.put(material.id, entry);
                                        }

                                        materials.add(material);
                                    }
                                }
                                if (fetchListener != null) {
                                    fetchListener.onSuccess(materials);
                                }
                            }
                        } catch (JSONException e) {
                            if (fetchListener != null) {
                                fetchListener.onFailure(2002, "parse material list error");
                            }
                        }
                    } else {
                        if (fetchListener != null) {
                            fetchListener.onFailure(2001, "fetch material list error");
                        }
                    }
                }
            });
            connection.performHttpsRequest("https://storage.example/sdk/fuFilter/Android/FuFilters.json");
        }
    }

    /**
     * Returns false when unauthorized, when the module is neither backend, or when the chosen
     * backend does not know the id.
     */
    public boolean isMaterialDownloaded(final Context context, final KMCArMaterial material) {
        if (!KMCAuthManager.getInstance().isAuthorized()) {
            return false;
        }

        String senseTimeString = "SenseTime";
        String faceunityString = "Faceunity";
        String authModule = KMCAuthManager.getInstance().getAuthModule();
        // SenseTime asks the service; Faceunity only reads the flag set by this manager's own
        // successful download, and that flag starts false at each fetch of a new id.
        if (authModule.equals(senseTimeString)) {
            SenseArMaterial senseArMaterial = getSenseArMaterial(material);
            if (senseArMaterial != null) {
                return SenseArMaterialService.shareInstance().isMaterialDownloaded(context, senseArMaterial);
            }
        } else if (authModule.equals(faceunityString)){
            if (faceunityMaterials.containsKey(material.id)) {
                return ((MaterialEntry)faceunityMaterials.get(material.id)).downloaded;
            }
        }
        return false;
    }

    /**
     * Codes passed to onFailure are the auth state when unauthorized, 2001 for a failed fetch and
     * 2002 for a body that cannot be parsed.
     */
    public interface FetchMaterialListener {
        void onSuccess(List materials);

        void onFailure(int errorcode, String errorMessage);
    }

    /**
     * Codes passed to onFailure are the auth state when unauthorized, the service's code for
     * SenseTime failures, 3001 for a failed Faceunity download and 3002 for an id missing from the
     * fetched list.
     */
    public interface DownloadMaterialListener {
        void onSuccess(KMCArMaterial material);

        void onProgress(KMCArMaterial material, float progress, int size);

        void onFailure(KMCArMaterial material, int errorcode, String errorMessage);
    }
}
