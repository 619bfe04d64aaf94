/*
 * Stand-in for the robot's camera library, libJNIJavaTest.so, which needs the Pi's camera:
 * MiroNexNative.takeStill returns the bytes of the image file that the system property
 * camera.image names (stubs/qr.jpg when it isn't set), whatever size is asked.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jbyteArray JNICALL Java_com_valteto_swiftbotnative_MiroNexNative_takeStill(JNIEnv *env, jobject self, jint width, jint height, jint quality, jint rotation)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "camera.image"), (*env)->NewStringUTF(env, "stubs/qr.jpg"));
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    jbyteArray frame = NULL;
    FILE *file = fopen(path, "rb");
    long size = -1;
    char *data = NULL;
    if (file != NULL && fseek(file, 0, SEEK_END) == 0 && (size = ftell(file)) >= 0) {
        rewind(file);
        data = malloc(size > 0 ? size : 1);
        if (data != NULL && fread(data, 1, size, file) == (size_t) size) {
            frame = (*env)->NewByteArray(env, size);
            (*env)->SetByteArrayRegion(env, frame, 0, size, (jbyte *) data);
        }
    }
    if (frame == NULL) {
        char message[512];
        snprintf(message, sizeof message, "Stand-in camera: can't read %s", path);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
    }
    free(data);
    if (file != NULL)
        fclose(file);
    (*env)->ReleaseStringUTFChars(env, name, path);
    return frame;
}
