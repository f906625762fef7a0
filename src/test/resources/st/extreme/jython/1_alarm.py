from java.awt import Color
from st.extreme.jython import Alarm

class WakeUpAlarm(Alarm):
    def __init__(self):
        Alarm.__init__(self, 7, 30)
        self.setColor(Color.BLUE)
