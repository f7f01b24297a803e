/**
 * Animation player over a Constants sprite set. It plays the steps of one sequence, each for its
 * duration in frameTime units of milliseconds, and draws the current step at a fixed-point
 * position with 14 fractional bits.
 */
class Sprite
{
    Constants imageSet;
    // 1 loops the animation, any other value stops it on its last step.
    int loopMode = 1;
    int posX, posY;

    /**
     * -1 means no animation: update and paint do nothing.
     */
    private int animation = -1;
    private int frame;
    private int frameTime = 1;
    private int frameElapsed;
    private boolean stopped;
    // True only on the update where a run that does not loop reaches its end.
    private boolean finished;

    void setImageSet(Constants image)
    {
        imageSet = image;
    }

    void setAnimation(int anim, int frameTime)
    {
        animation = anim;
        this.frameTime = frameTime;
        frame = 0;
        frameElapsed = 0;
        stopped = false;
        finished = false;
    }

    void updateAnimation(int elapsed)
    {
        // Cleared at every update, so the flag holds only for the update that finished.
        finished = false;
        if(animation < 0 || stopped)
            return;

        // One update may pass several steps, and the rest carries over. E.g. durations 2, 1, 1 at
        // frameTime 10 with 35 elapsed end on step 2 with 5 left.
        frameElapsed += elapsed;
        int duration;
        // A step with duration 0 holds until the animation is set again.
        while((duration = imageSet.getStepDuration(animation, frame) * frameTime) > 0 && frameElapsed >= duration)
        {
            frameElapsed -= duration;
            if(frame < getFrameCount() - 1)
                frame++;
            else if(loopMode == 1)
                frame = 0;
            else
            {
                // Stopped, so later updates return at once and the frame stays on the last step.
                stopped = finished = true;
                return;
            }
        }
    }

    int getAnimation()
    {
        return animation;
    }

    int getFrame()
    {
        return frame;
    }

    int getFrameCount()
    {
        return imageSet.getStepCount(animation);
    }

    boolean isAnimationFinished()
    {
        return finished;
    }

    void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    void paint()
    {
        if(imageSet != null && animation >= 0)
            imageSet.draw(ResourceLoader.graphics, animation, frame, posX >> 14, posY >> 14, 0);
    }
}
