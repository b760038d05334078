/*
 * Reads APK details from a Uri: ManageApkFile wraps the context and uri, and
 * DataMapper.convertToDomain turns that into ApkFileData, which may be null.
 */
package com.renvelia.android.domain.command

import android.content.Context
import android.net.Uri
import com.renvelia.android.domain.ApkFileData
import com.renvelia.android.domain.DataMapper
import com.renvelia.android.infraestructure.ManageApkFile
import com.renvelia.android.RenveliaApp as App

/**
 * The context defaults to App.instance, so callers may omit it.
 */
internal class GetApkFileInfo(private val uri: Uri, private val context: Context = App.instance) : Command<ApkFileData?> {

    override fun execute(): ApkFileData? = DataMapper.convertToDomain(ManageApkFile(context, uri))
}
