// Stand-in for TTVideoEngine's video event uploader: the type the engine is handed.
package com.bykv.vk.component.ttvideo.log

interface VideoEventEngineUploader
