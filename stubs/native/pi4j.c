/*
 * Stand-in for Pi4J's native libpi4j.so, which needs wiringPi on a Raspberry Pi: only the software
 * PWM of com.pi4j.wiringpi.SoftPwm, which drives the motors and the button lights. It keeps and
 * prints each pin's duty; no pin is driven. standin.StandInPwm reads the duties back.
 */
#include <jni.h>
#include <stdio.h>

#define PINS 64

static int created[PINS], range[PINS], duty[PINS];

JNIEXPORT jint JNICALL Java_com_pi4j_wiringpi_SoftPwm_softPwmCreate(JNIEnv *env, jclass cls, jint pin, jint value, jint pwmRange)
{
    if (pin < 0 || pin >= PINS || pwmRange <= 0)
        return -1;
    created[pin] = 1;
    range[pin] = pwmRange;
    duty[pin] = value;
    return 0;
}

/* As wiringPi does, a value is kept within 0 and the pin's range, and an uncreated pin is left alone. */
JNIEXPORT void JNICALL Java_com_pi4j_wiringpi_SoftPwm_softPwmWrite(JNIEnv *env, jclass cls, jint pin, jint value)
{
    if (pin < 0 || pin >= PINS || !created[pin])
        return;
    duty[pin] = value < 0 ? 0 : value > range[pin] ? range[pin] : value;
    printf("Stand-in PWM: pin %d duty %d of %d\n", pin, duty[pin], range[pin]);
    fflush(stdout);
}

JNIEXPORT jint JNICALL Java_standin_StandInPwm_duty(JNIEnv *env, jclass cls, jint pin)
{
    return pin < 0 || pin >= PINS ? 0 : duty[pin];
}
