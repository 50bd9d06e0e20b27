/*
 * Finds secret folders under the external SD path and scans them for encrypted files, identified
 * by name prefix or suffix. It reads each file's header to build SecretInfo records for
 * SecretMasterResolver. importSecretFiles only inserts those records, and only when the resolver
 * holds none. relocateSecretFiles also moves each file into ".EncryptedFolder" under the external
 * storage path, inserts records for origin paths not yet known, and then removes each scanned
 * folder once only marker files remain.
 */
package com.brironia.applock.secret.client;

import android.content.Context;
import android.text.TextUtils;

import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretUtils;
import com.brironia.applock.secret.server.crypto.XorFileStore;
import com.brironia.applock.util.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class SecretFileImporter {
    /**
     * Breadth-first walk over every directory below path, so results come in level order. The root
     * itself is never matched by name, and the walk also descends into matched folders, so nested
     * matches are returned too.
     */
    private static List<String> findSecretFolders(String path) {
        LinkedList<String> secretFolders = new LinkedList<>();
        Queue<String> folders = new LinkedList<>();
        File root = new File(path);
        if (root.isDirectory()) {
            String[] subItems = root.list();
            if (subItems != null) {
                for (int i = 0; i < subItems.length; i++) {
                    File file = new File(root.getAbsolutePath(), subItems[i]);
                    if (file.isDirectory()) {
                        folders.offer(file.getAbsolutePath());
                    }
                }
                while (!folders.isEmpty()) {
                    File p = new File(folders.poll());
                    if (p.getName().equals(".EncryptedFolder") || p.getName().equals(".cy_secret_box")) {
                        secretFolders.offer(p.getAbsolutePath());
                    }
                    String[] children = p.list();
                    if (children != null) {
                        for (int i = 0; i < children.length; i++) {
                            File child = new File(p.getAbsolutePath(), children[i]);
                            if (child.isDirectory()) {
                                folders.offer(child.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        return secretFolders;
    }

    /**
     * Keeps only entries whose name starts with ".enc_" or ends with ".cy_sec" and whose header
     * can be read; the result is empty when folder is not a directory.
     */
    private List<SecretInfo> scanSecretFiles(File folder) {
        List<SecretInfo> infos = new ArrayList<>();
        if (folder.isDirectory()) {
            File[] fileArr = folder.listFiles(new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    return file.getName().startsWith(".enc_") || file.getName().endsWith(".cy_sec");
                }
            });
            for (int i = 0; i < fileArr.length; i++) {
                File file = fileArr[i];
                // Zero-length or vanished files are skipped before any header read.
                SecretInfo secret = file == null ? null : file.exists() && file.length() != 0 ? createWithSecretFile(file) : null;
                if (secret != null) {
                    infos.add(secret);
                }
            }
        }
        return infos;
    }

    /**
     * The origin path, codec type and header version come from the file header, while the
     * encrypted path and time come from the file itself. Returns null when SecretFileReader yields
     * nothing.
     */
    private SecretInfo createWithSecretFile(File file) {
        SecretFileData data = SecretFileReader.readFile(file);
        if (data == null) {
            return null;
        }
        SecretInfo info = SecretInfoFactory.createWithFileName(data.originPath, file.getAbsolutePath(), data.codecType, data.headerVersion, file.lastModified());
        info.recovered = true;
        info.confirmed = true;
        return info;
    }

    /**
     * Deletes a recognised secret folder only when it holds nothing but its own marker files.
     * Those files are deleted first, because deleting a non-empty directory fails. Folders with
     * any other name are never touched.
     */
    private static void deleteEmptyFolder(File f) {
        boolean isEmptyFolder;
        if (f.exists()) {
            File[] subFiles = f.listFiles();
            if (".cy_secret_box".equals(f.getName())) {
                if (subFiles.length > 1) {
                    isEmptyFolder = false;
                } else {
                    // No entries, or only "FolderInstruction.txt", counts as empty.
                    isEmptyFolder = subFiles.length == 1 ? subFiles[0].getName().equals("FolderInstruction.txt") : true;
                }
            } else if (".EncryptedFolder".equals(f.getName())) {
                if (subFiles.length > 2) {
                    isEmptyFolder = false;
                } else {
                    if (subFiles.length == 2) {
                        // listFiles gives no fixed order, so both orders of the two markers are
                        // accepted.
                        isEmptyFolder = (subFiles[0].getName().equals("DO-NOT-DELETE.txt") && subFiles[1].getName().equals(".nomedia"))
                                || (subFiles[0].getName().equals(".nomedia") && subFiles[1].getName().equals("DO-NOT-DELETE.txt"));
                    } else if (subFiles.length == 1) {
                        isEmptyFolder = subFiles[0].getName().equals("DO-NOT-DELETE.txt") || subFiles[0].getName().equals(".nomedia");
                    } else {
                        isEmptyFolder = true;
                    }
                }
            } else {
                isEmptyFolder = false;
            }
            if (isEmptyFolder) {
                for (int i = 0; i < subFiles.length; i++) {
                    subFiles[i].delete();
                }
                f.delete();
            }
        }
    }

    /**
     * Returns false without scanning when the resolver already has records, and true only if at
     * least one record was inserted. For example, two folders yielding 3 and 0 readable files give
     * 3 inserts and true.
     */
    public final boolean importSecretFiles(Context context) {
        SecretMasterResolver resolver = new SecretMasterResolver(context);
        List<SecretInfo> infoList = resolver.queryAll();
        if (infoList != null && infoList.size() > 0) {
            return false;
        }
        int insertCount = 0;
        List<String> folderList = findSecretFolders(StorageUtils.getExternalSdPath());
        for (int f = 0; f < folderList.size(); f++) {
            for (SecretInfo info : scanSecretFiles(new File(folderList.get(f)))) {
                resolver.insert(info);
                insertCount++;
            }
        }
        return insertCount > 0;
    }

    /**
     * Skips null info and a missing external storage path. Picks a free name in the target folder,
     * creating that folder with its markers if needed, then renames according to info.arithmetic.
     * The record and the database are updated only if the move succeeds.
     */
    private static void moveIntoSecretFolder(SecretMasterResolver resolver, SecretInfo info) {
        String externalPath;
        boolean result;
        String newName;
        if (info != null && !TextUtils.isEmpty((externalPath = StorageUtils.getExternalStoragePath()))) {
            String secretPath = externalPath + File.separator + ".EncryptedFolder";
            // Files already inside the target folder stay where they are.
            if (info.encryptPath != null && info.encryptPath.startsWith(secretPath)) {
                return;
            }
            File f = new File(info.encryptPath);
            if (f.exists()) {
                File newFile = null;
                String cleanName = f.getName();
                int i = 0;
                // Pick a name that is not taken yet in the target folder
                while (newFile == null) {
                    if (TextUtils.isEmpty(cleanName)) {
                        return;
                    }
                    newName = cleanName;
                    if (i > 0) {
                        if (cleanName.lastIndexOf(".") > 0) {
                            // The counter goes before the last dot. If "photo.jpg" and
                            // "photo(1).jpg" exist, i reaches 2 and gives "photo(2).jpg". A name
                            // whose only dot is at index 0, such as ".enc_x", becomes ".enc_x(1)".
                            newName = cleanName.substring(0, cleanName.lastIndexOf(".")) + "(" + i + ")" + cleanName.substring(cleanName.lastIndexOf("."), cleanName.length());
                        } else {
                            newName = cleanName + "(" + i + ")";
                        }
                    }
                    newFile = new File(secretPath, newName);
                    if (newFile.exists()) {
                        newFile = null;
                        i++;
                    }
                }
                // A newly made folder gets the do-not-delete marker and a no-media file, which
                // deleteEmptyFolder later treats as removable leftovers.
                if (!newFile.getParentFile().exists()) {
                    File secretFolder = newFile.getParentFile();
                    secretFolder.mkdirs();
                    SecretUtils.createDoNotDeleteMarker(secretFolder);
                    SecretUtils.createNoMediaFile(secretFolder);
                }
                // 256 moves just the file. 512 also moves the companion file from XorFileStore
                // into the same folder, replacing any file of that name there. Any other value
                // leaves everything in place.
                switch (info.arithmetic) {
                    case 256:
                        result = f.renameTo(newFile);
                        break;
                    case 512:
                        File hiddenFile = XorFileStore.getHiddenFile(info);
                        File newHiddenFile = new File(secretPath, hiddenFile.getName());
                        if (newHiddenFile.exists()) {
                            newHiddenFile.delete();
                        }
                        // The non-short-circuit & makes both renames run even if the first fails;
                        // the result is true only if both succeed.
                        result = f.renameTo(newFile) & hiddenFile.renameTo(newHiddenFile);
                        break;
                    default:
                        result = false;
                        break;
                }
                if (result && newFile.exists()) {
                    info.encryptPath = newFile.getAbsolutePath();
                    // The database row is found by the old absolute path, which must match the
                    // stored encrypt path.
                    resolver.updateEncryptPath(f.getAbsolutePath(), newFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Runs whether or not records already exist, unlike importSecretFiles.
     */
    public final void relocateSecretFiles(Context context) {
        SecretMasterResolver resolver = new SecretMasterResolver(context);
        List<String> folderList = findSecretFolders(StorageUtils.getExternalSdPath());
        for (int f = 0; f < folderList.size(); f++) {
            for (SecretInfo info : scanSecretFiles(new File(folderList.get(f)))) {
                moveIntoSecretFolder(resolver, info);
                // Moving first means a newly inserted record already carries the new path. The
                // origin-path lookup prevents duplicate rows for files already tracked.
                if (resolver.queryByOriginPath(info.originPath) == null) {
                    resolver.insert(info);
                }
            }
            // Called after the folder's files have been moved, so it may now hold only markers.
            deleteEmptyFolder(new File(folderList.get(f)));
        }
    }
}
