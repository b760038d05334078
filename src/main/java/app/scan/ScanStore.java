/*
 * Holds the hash database and package repository that FalsePositiveCallback uses to mark a hash
 * and refresh packages.
 */
package app.scan;

import network.ApiErrorParser;

import storage.ApkRepository;
import storage.HashDatabase;

public class ScanStore extends ApiErrorParser {
    public static ScanStore instance = null;
    public final HashDatabase database = HashDatabase.getInstance();
    public final ApkRepository packages = ApkRepository.getInstance();
}
