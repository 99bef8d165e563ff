package com.rentevio.app.widget
