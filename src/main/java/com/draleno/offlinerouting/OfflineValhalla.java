/*
 * Keeps at most one native Valhalla routing graph open and guards it with instance synchronization
 * on every public method. install checks that a tar archive sits under files/map-packs/<CC>/ and
 * holds a .gph tile. It then writes a temporary config pointing at the archive, opens a native
 * actor, and persists the archive's identity (uri, version, size, modification time).
 * readyForCountry reopens that persisted graph lazily when nothing is open. route validates its
 * input, sends a JSON request to the actor and checks the leg count of the reply.
 */
package com.draleno.offlinerouting;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AtomicFile;

import com.jalvorix.valhalla.ValhallaKotlin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OfflineValhalla implements AutoCloseable {
  private final Context context;
  /**
   * Holds the identity JSON of the last installed graph, which lets a later instance reopen it.
   */
  private final AtomicFile selected;
  /**
   * Null until an install or a lazy open succeeds; a newer graph replaces it, and the old one is
   * then closed.
   */
  private ActiveGraph active;
  public OfflineValhalla(Context context) { this.context = context.getApplicationContext(); selected = new AtomicFile(new File(this.context.getFilesDir(), "offline-routing-graph.json")); }
  public synchronized void install(String uri, String version) throws Exception {
    // Size and modification time are recorded so that later checks detect an archive that was
    // replaced or rewritten in place.
    File archive = ownedArchive(uri); JSONObject identity = new JSONObject().put("uri", Uri.fromFile(archive).toString()).put("version", version).put("size", archive.length()).put("modified", archive.lastModified());
    // The same unchanged file with the same version string skips reopening; anything else opens a
    // new actor and persists the identity.
    if (active != null && active.matches(archive, identity)) return; activate(archive, identity, true);
  }
  public synchronized boolean readyForCountry(String country) {
    // The country must be two uppercase letters, such as "DE", because it is compared with the
    // archive's parent directory name; "de" returns false.
    if (country == null || !country.matches("[A-Z]{2}")) return false;
    // An open graph for another country returns false rather than switching graphs; only install
    // changes the active graph.
    if (active != null) return active.archive.getParentFile().getName().equals(country) && active.current();
    // No graph open yet: try the persisted selection.
    try { JSONObject identity = new JSONObject(new String(selected.readFully(), StandardCharsets.UTF_8)); File archive = ownedArchive(identity.getString("uri"));
      // A lazy open does not rewrite the selection, and activate rejects it when the stored size
      // or modification time no longer match.
      if (!archive.getParentFile().getName().equals(country)) return false; activate(archive, identity, false); return true; }
    catch (Exception|LinkageError error) { return false; }
  }
  public synchronized String route(String country, JSONArray locations, String costing, String language) throws Exception {
    if (!readyForCountry(country)) throw new IllegalStateException("offline_graph_not_ready");
    // Only auto or pedestrian costing and one of three languages are accepted, and a route needs
    // at least two points.
    if ((!costing.equals("auto") && !costing.equals("pedestrian")) || !language.matches("en-US|ru-RU|es-ES") || locations.length() < 2) throw new IllegalArgumentException("offline_route_input_invalid");
    for (int i=0;i<locations.length();i++) { JSONObject point = locations.getJSONObject(i); double lat = point.getDouble("lat"), lon = point.getDouble("lon");
      // Non-finite or out-of-range coordinates are rejected before native code sees them; for
      // example, lat 91 fails.
      if (!Double.isFinite(lat) || !Double.isFinite(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException("offline_route_point_invalid"); }
    JSONObject options = new JSONObject().put("units", "kilometers").put("language", language);
    JSONObject request = new JSONObject().put("locations", locations).put("costing", costing).put("units", "kilometers").put("language", language).put("directions_options", options);
    String response = new String(active.bridge.route(active.handle, request.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    JSONObject trip = new JSONObject(response).optJSONObject("trip"); JSONArray legs = trip == null ? null : trip.optJSONArray("legs");
    // A reply is accepted only with one leg between each pair of consecutive points, for example
    // two legs for three points; the raw response string is returned.
    if (legs == null || legs.length() != locations.length() - 1) throw new IllegalStateException("offline_route_unavailable");
    return response;
  }
  // Accepts only file URIs pointing at files/map-packs/<CC>/routing_graph_*.{bin,tar}.
  private File ownedArchive(String value) throws IOException {
    Uri uri = Uri.parse(value); String authority = uri.getAuthority();
    if (!"file".equals(uri.getScheme()) || authority != null && !authority.isEmpty() || uri.getPath() == null || uri.getQuery() != null || uri.getFragment() != null) throw new IOException("offline_graph_uri_invalid");
    // Canonical paths resolve ".." and symbolic links, so the parent checks below compare real
    // locations.
    File archive = new File(uri.getPath()).getCanonicalFile(); File packs = new File(context.getFilesDir(), "map-packs").getCanonicalFile(); File country = archive.getParentFile();
    // The archive must sit directly in map-packs/<CC>/, match the graph file name pattern, be a
    // regular file and be at least 1024 bytes long, the size of two tar blocks.
    if (country == null || !packs.equals(country.getParentFile()) || !country.getName().matches("[A-Z]{2}") || !archive.getName().matches("routing_graph_[A-Za-z0-9._-]+\\.(?:bin|tar)") || !archive.isFile() || archive.length() < 1024) throw new IOException("offline_graph_path_invalid");
    return archive;
  }
  private void activate(File archive, JSONObject identity, boolean persist) throws Exception {
    // Size and modification time must equal the stored identity, so a stale persisted selection
    // fails here instead of opening a changed file.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) throw new IOException("offline_routing_android_version_unsupported"); if (archive.length() != identity.getLong("size") || archive.lastModified() != identity.getLong("modified")) throw new IOException("offline_graph_changed"); requireGraphTile(archive);
    // The installed flag decides the cleanup in the finally block: until the new graph is stored,
    // a failure deletes the native actor and the config file.
    File config = File.createTempFile("valhalla-", ".json", context.getCacheDir()); ValhallaKotlin bridge = null; long handle = 0; boolean installed = false;
    // The default asset config loses its statsd and httpd sections, and mjolnir reads tiles from
    // the archive on one thread with a cache of 67108864 bytes.
    try { JSONObject value = defaultConfig(); value.remove("statsd"); value.remove("httpd"); value.put("additional_data", new JSONObject()); value.put("mjolnir", new JSONObject().put("tile_extract", archive.getPath()).put("tile_dir", "").put("concurrency", 1).put("max_cache_size", 64*1024*1024));
      // The native open comes before persisting, and the new graph is stored before the old one is
      // closed, so a failed open or save leaves the previous graph and selection in place.
      try (FileOutputStream out = new FileOutputStream(config)) { out.write(value.toString().getBytes(StandardCharsets.UTF_8)); } bridge = new ValhallaKotlin(); handle = bridge.createOfflineActor(config.getPath()); if (handle == 0) throw new IOException("offline_graph_native_open_failed"); if (persist) save(identity); ActiveGraph old = active; active = new ActiveGraph(archive, identity, bridge, handle, config); installed = true; if (old != null) old.close(); }
    finally { if (!installed) { if (handle != 0) bridge.deleteActor(handle); config.delete(); } }
  }
  /**
   * Reads the whole asset in 4096-byte chunks and parses it as UTF-8 JSON.
   */
  private JSONObject defaultConfig() throws Exception { try (InputStream stream = context.getAssets().open("gamn-offline-routing.json")) { ByteArrayOutputStream bytes = new ByteArrayOutputStream(); byte[] chunk = new byte[4096]; for (int count; (count = stream.read(chunk)) >= 0; ) bytes.write(chunk, 0, count); return new JSONObject(bytes.toString("UTF-8")); } }
  // Walks the tar headers and succeeds once a regular-file .gph tile entry is found.
  private static void requireGraphTile(File archive) throws IOException {
    try (RandomAccessFile tar = new RandomAccessFile(archive, "r")) {
      // Loops only while a full 512-byte header remains after the current position.
      byte[] header = new byte[512]; while (tar.getFilePointer() <= tar.length() - 512) { tar.readFully(header);
        // The name field is the first 100 bytes, cut at the first NUL.
        String name = new String(header, 0, 100, StandardCharsets.US_ASCII).split("\\x00", 2)[0];
        // An empty name, as in an end-of-archive zero block, or a size field that is not octal
        // ASCII ends the scan and leads to the failure below.
        String sizeText = new String(header, 124, 12, StandardCharsets.US_ASCII).trim(); if (name.isEmpty() || !sizeText.matches("[0-7]+")) break;
        // The size is octal; for example "00000001750" is 1000 bytes. An entry whose data runs
        // past the end of the file stops the walk.
        long size = Long.parseLong(sizeText, 8); long data = tar.getFilePointer(); if (size > tar.length() - data) break;
        // A type flag of '0' or NUL marks a regular file; the entry also needs more than 32 bytes.
        if (name.matches("[A-Za-z0-9._/-]+\\.gph") && size > 32 && (header[156] == '0' || header[156] == 0)) return;
        // Skips the data, rounded up to whole blocks; 1000 bytes advances 1024.
        tar.seek(data + ((size + 511) / 512) * 512L);
      }
    }
    throw new IOException("offline_graph_tar_invalid");
  }
  /**
   * On a write error, failWrite discards the partial write, so the previously saved identity stays
   * readable.
   */
  private void save(JSONObject identity) throws IOException { FileOutputStream out = selected.startWrite(); try { out.write(identity.toString().getBytes(StandardCharsets.UTF_8)); selected.finishWrite(out); } catch (IOException error) { selected.failWrite(out); throw error; } }
  /**
   * A second call does nothing, because active is cleared.
   */
  @Override public synchronized void close() { if (active != null) active.close(); active = null; }
  private static final class ActiveGraph { final File archive; final JSONObject identity; final ValhallaKotlin bridge; final long handle; final File config;
    ActiveGraph(File archive, JSONObject identity, ValhallaKotlin bridge, long handle, File config) { this.archive = archive; this.identity = identity; this.bridge = bridge; this.handle = handle; this.config = config; }
    /**
     * A missing size or time defaults to -1, which never equals a real length or time, so the
     * graph counts as not current.
     */
    boolean current() { return archive.isFile() && archive.length() == identity.optLong("size", -1) && archive.lastModified() == identity.optLong("modified", -1); }
    /**
     * The candidate must be the same file, still unchanged, with the same version string.
     */
    boolean matches(File candidate, JSONObject newIdentity) { return archive.equals(candidate) && current() && identity.optString("version").equals(newIdentity.optString("version")); }
    /**
     * The config file is deleted even if releasing the native actor throws.
     */
    void close() { try { bridge.deleteActor(handle); } finally { config.delete(); } }
  }
}
