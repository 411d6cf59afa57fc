// Stand-in for TTVideoEngine's video event uploader.
package com.bykv.vk.component.ttvideo.log

interface VideoEventEngineUploader
