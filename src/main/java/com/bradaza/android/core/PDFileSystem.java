/*
 * Helpers for storage and memory queries and for file paths used by native code. Free disk space
 * and memory are returned in megabytes. Asset files reach a native callback as a descriptor,
 * offset and length. The app files tree is walked recursively, and each entry name is passed to
 * another callback. Other helpers build capture and share image paths on external storage.
 */
package com.bradaza.android.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PDFileSystem
{
    /**
     * Relative folder that is appended to the external storage root or to the app files dir; its
     * leading and trailing slashes let it join directly.
     */
    public static final String SHARE_FOLDER_PATH = "/Golf/Capture/Shot/";
    private static final String TAG = "#PDFileSystem";

    public static int getFreeSpaceMb()
    {
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long freeSpace;
        // Before API 18 only the int-returning StatFs getters exist; the long getters avoid
        // overflow on large volumes.
        if (Build.VERSION.SDK_INT < 18)
        {
            blockSize = statfs.getBlockSize();
            freeSpace = statfs.getAvailableBlocks();
        }
        else
        {
            blockSize = statfs.getBlockSizeLong();
            freeSpace = statfs.getAvailableBlocksLong();
        }
        // Example: 1,000,000 free blocks of 4096 bytes give 4,096,000,000 / 1,048,576 = 3906 MB
        // after truncation.
        return (int) ((freeSpace * blockSize) / (1024 * 1024));
    }

    public static int getPhysMem()
    {
        int memMb = 0;
        try
        {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String firstLine = reader.readLine();
            // The first /proc/meminfo line has the form "MemTotal: <n> kB", so splitting on
            // whitespace leaves the kB value at index 1.
            String[] tokens = firstLine.split("\\s+");
            int count = tokens.length;
            for (int i = 0; i < count; i++)
            {
                String token = tokens[i];
                Log.i(firstLine, token + "\t");
            }
            // kB divided by 1024 gives MB; for example, 3906252 kB becomes 3814 MB.
            memMb = (Integer.valueOf(tokens[1]).intValue() / 1024);
            reader.close();
            System.out.println("INIT MEM = " + memMb + "Mb");
        }
        catch (IOException e)
        {
            e.getMessage();
        }
        // Stays 0 when the file cannot be read.
        return memMb;
    }

    public static int getAvailableMem(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes, so two divisions by 1024 give whole MB.
        int availableMem = (int) (mi.availMem / 1024 / 1024);
        System.out.println("AVAILABLE MEM = " + availableMem + "Mb");
        return availableMem;
    }

    public static void fileOpenAsset(Context mContext , String fileName , PDFileSystem.AssetCallback callback)
    {
        AssetManager assetManager = mContext.getAssets();
        try
        {
            // openFd works only for assets stored uncompressed in the APK. A failure surfaces as
            // an AssertionError, not as a checked exception.
            AssetFileDescriptor assetFD = assetManager.openFd(fileName);
            // Offset and length are narrowed to int; the callback reads length bytes starting at
            // this offset in the descriptor.
            int fileOffset = (int)assetFD.getStartOffset();
            int length = (int)assetFD.getLength();
            callback.JNIFileOpenAssetCallback(assetFD.getFileDescriptor(), fileOffset, length);
        }
        catch (IOException e)
        {
            System.out.println(fileName + " FileOpen exception!!!");
            throw new AssertionError(fileName + " FileOpen exception!!!");
        }
    }

    /**
     * Reports every entry under the app files dir by name, directories included, in the order
     * getFiles returns. The returned count equals the number of callbacks made.
     */
    public int getNumFiles(Context mContext,PDFileSystem.SaveCallback callback)
    {
        List<File> files = this.getFiles(mContext.getFilesDir());
        for (int i = 0 ; i < files.size() ; i++)
        {
            callback.JNISaveFileName(files.get(i).getName());
        }
        return files.size();
    }

    public static String getVideoFilePath(String title)
    {
        // title is appended directly, so it needs a leading separator. Any missing folders along
        // the path are created.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ title;
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Each entry is added, and a directory's contents are added after it; each level's list is
     * sorted by path. A null listing, from a missing directory or an I/O error, yields an empty
     * list.
     */
    public  List<File> getFiles(File file)
    {
        List<File> list = new ArrayList<File>();
        File[] fileArray = file.listFiles();
        if(fileArray != null)
        {
            for (File f : Arrays.asList(fileArray))
            {
                list.add(f);
                if (!f.isFile())
                {
                    list.addAll(this.getFiles(f));
                }
            }
            Collections.sort(list);
        }
        return list;
    }

    public void mkdir(Context mContext,String DirName)
    {
        File filesDir = mContext.getFilesDir();
        File dir = new File(filesDir, DirName);
        dir.mkdir();
    }

    public String ShareMkdir()
    {
        String path = "";
        // When storage is mounted, a fixed sdcard path is returned; otherwise the path is built
        // under the app files dir. In neither case is the folder created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            path = "/sdcard/Golf/Capture/Shot/" + "share_android.jpg";


        }
        else
        {
            Context context = PDMainActivity.getPDMainActivity().getApplicationContext();
            path = context.getFilesDir().getAbsolutePath() + PDFileSystem.SHARE_FOLDER_PATH + "share_android.jpg";
        }
        return  path;
    }

    public String createImageFile()
    {
        String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + PDFileSystem.SHARE_FOLDER_PATH;

        File dir = new File(imageFilePath);
        if(!dir.exists()) dir.mkdirs();
        // The file is named by the current time in milliseconds plus ".jpg". Only the folder is
        // created, not the file itself.
        String imageFileStamp = String.valueOf(System.currentTimeMillis());
        imageFilePath += imageFileStamp;
        imageFilePath += ".jpg";
        return imageFilePath;
    }

    public void delete(String dir)
    {
        File file = new File(dir);
        if (file.delete())
        {
        }
    }

    public void listFilesForFolder(final File folder)
    {
        for (final File fileEntry : folder.listFiles())
        {
            if (fileEntry.isDirectory())
            {
                listFilesForFolder(fileEntry);
            }
            else
            {
                StringBuilder str = new StringBuilder();
                str.append("Dir: ").append(fileEntry.getName());
            }
        }
    }

    public void dir(String dir)
    {
        final File folder = new File(dir);
        listFilesForFolder(folder);
    }

    /**
     * Same sorted recursive listing as getFiles, taking a path string.
     */
    public List<File> GetDirFiles(String dir)
    {
        final File folder = new File(dir);
        return getFiles(folder);
    }

    public interface AssetCallback{
        void JNIFileOpenAssetCallback(FileDescriptor fd, int fileOffset, int length);
    }

    public interface SaveCallback {
        void JNISaveFileName(String filename);
    }
}
