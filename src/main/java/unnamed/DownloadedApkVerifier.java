/*
 * Runs as a Task that checks a finished DownloadManager download and turns it into a content Uri
 * ready for install. invoke first reads the download's status row, then parses the file at apkPath
 * with PackageManager and compares its package name, version and signing certificates with the
 * installed app. Only after every check passes does it ask DownloadManager for the file's Uri.
 * Each check throws IllegalStateException, and the single outer catch turns it into a
 * ResultFailure, so the returned ResultHelper wraps either the Uri or the failure.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.os.Build;

import java.util.Set;

/**
 * Checks a finished download before it is offered for install: it must be complete, parse as an
 * APK for this same package, carry a version no lower than the stored "version" and above 2, and
 * be signed like the installed app. Any failure is returned as a ResultFailure instead of being
 * thrown.
 */
public final class DownloadedApkVerifier implements Task {
   /**
    * Supplies downloadManager, the activity used as Context, and prefs holding the stored
    * "version".
    */
   public final UpdateManager environment;
   public final long downloadId;
   public final String apkPath;

   public DownloadedApkVerifier(UpdateManager environment, long downloadId, String apkPath) {
      this.environment = environment;
      this.downloadId = downloadId;
      this.apkPath = apkPath;
   }

   @Override
   public final Object invoke() {
      UpdateManager environment = this.environment;
      DownloadManager downloadManager = environment.downloadManager;
      long downloadId = this.downloadId;
      String apkPath = this.apkPath;
      Object result;
      try {
         Context context = environment.activity;
         // Filtering by one id gives at most one row; a null cursor is treated as a missing
         // download.
         Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
         if (cursor == null) {
            throw new IllegalStateException("Загрузка APK не найдена");
         }

         try {
            // 8 is DownloadManager.STATUS_SUCCESSFUL
            if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndexOrThrow("status")) != 8) {
               throw new IllegalStateException("Загрузка APK ещё не завершена");
            }
         } catch (Throwable error) {
            ChatLayouts.closeWithSuppressed(cursor, error);
            throw error;
         }

         cursor.close();
         PackageManager packageManager = context.getPackageManager();
         int sdk = Build.VERSION.SDK_INT;
         // GET_SIGNING_CERTIFICATES on API 28+, GET_SIGNATURES before
         int flags;
         if (sdk >= 28) {
            flags = 134217728;
         } else {
            flags = 64;
         }

         PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, flags);
         if (archiveInfo == null) {
            throw new IllegalStateException("APK повреждён");
         }

         if (!ChatUtilsKt.areEqual(archiveInfo.packageName, context.getPackageName())) {
            throw new IllegalStateException("APK предназначен для другого приложения");
         }

         long versionCode;
         if (sdk >= 28) {
            versionCode = archiveInfo.getLongVersionCode();
         } else {
            versionCode = archiveInfo.versionCode;
         }

         // With no stored "version" the default Long.MAX_VALUE rejects every APK. With a stored
         // 10, versionCode 10 passes and 9 fails; 2 or less always fails.
         if (versionCode < environment.prefs.getLong("version", Long.MAX_VALUE) || versionCode <= 2L) {
            throw new IllegalStateException("Неверная версия APK");
         }

         PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), flags);
         if (sdk >= 28) {
            SigningInfo installedSigning = installedInfo.signingInfo;
            Signature[] installedSigners = installedSigning.getApkContentsSigners();
            Set installedSet = ArrayUtils.toSet(installedSigners);
            SigningInfo archiveSigning = archiveInfo.signingInfo;
            if (archiveSigning == null) {
               throw new IllegalStateException("APK не подписан");
            }

            // a single signer may have rotated its key, so accept the installed one anywhere in the history
            boolean signaturesMatch;
            // When neither side has more than one signer, the installed set only has to appear in
            // the archive's certificate history; otherwise the two signer sets must be equal.
            if (!archiveSigning.hasMultipleSigners() && installedSet.size() <= 1) {
               Signature[] history = archiveSigning.getSigningCertificateHistory();
               signaturesMatch = ArrayUtils.toSet(history).containsAll(installedSet);
            } else {
               Signature[] archiveSigners = archiveSigning.getApkContentsSigners();
               // Exact set equality, so archive signers {A, B} against installed {A} fail.
               signaturesMatch = ArrayUtils.toSet(archiveSigners).equals(installedSet);
            }

            if (!signaturesMatch) {
               throw new IllegalStateException("Подпись APK отличается от установленного приложения");
            }
         } else {
            Signature[] archiveSignatures = archiveInfo.signatures;
            Set archiveSet = ArrayUtils.toSet(archiveSignatures);
            Signature[] installedSignatures = installedInfo.signatures;
            // Before API 28 there is no history, so the plain signature sets must match exactly.
            if (!archiveSet.equals(ArrayUtils.toSet(installedSignatures))) {
               throw new IllegalStateException("Подпись APK отличается от установленного приложения");
            }
         }

         // A null Uri means the downloaded file can no longer be resolved, even though it passed
         // every check above.
         result = downloadManager.getUriForDownloadedFile(downloadId);
         if (result == null) {
            throw new IllegalStateException("Скачанный APK не найден");
         }
      } catch (Throwable error) {
         // Catches Throwable, so errors from the PackageManager calls also become a ResultFailure
         // rather than escaping invoke.
         result = new ResultFailure(error);
      }

      return new ResultHelper(result);
   }
}
